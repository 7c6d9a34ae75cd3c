/*
 * Adapts a native live session to the common wrapper: status, URL and listener calls go to the
 * session, while ad-break queries return fixed zeros or an empty list. The stored listener lets
 * shutDown unregister it, which happens only once the session reports itself initialised.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.ads.AdBreakData
import com.velnodex.android.hls.analytic.SessionLive

internal class SessionWrapperLive(session: SessionLive) : SessionWrapperInterface {

    private val session: SessionLive = session
    private var listener: VelnoDexAnalyticsListener? = null

    override fun getResultCode(): Int = session.resultCode

    override fun isInitialised(): Boolean = session.isInitialised

    override fun getPlayerUrl(): String = session.playerUrl

    /**
     * Live sessions report duration 0, so getPositionType classifies any break starting after 0 as
     * MidRoll.
     */
    override fun getStreamDuration(): Long = 0L

    override fun getAdBreakIndex(velnoDexAdBreak: VelnoDexAdBreak): Int = 0

    override fun getAdBreaksCount(): Int = 0

    override fun getAdvertsData(session: VelnoDexSessionInterface): List<AdBreakData> = emptyList()

    override fun setPlayerAdapter(adapter: VelnoDexPlayerAdapterInterface) {
        // The adapter's source must be a VelnoDexPlayerAdapterSource or the cast throws.
        session.setPlayerStateSource((adapter.playerAdapterSource() as VelnoDexPlayerAdapterSource).playerStateSource)
        // Unlike the VoD wrapper, the live session also takes the adapter's timed metadata source.
        session.setTimedMetadataSource((adapter.playerAdapterSource() as VelnoDexPlayerAdapterSource).playerMetaDataSource)
    }

    override fun shutDown() {
        session.takeIf { it.isInitialised }?.let {
            it.shutdown()
            // Unregistered only after shutdown, and only the last listener stored by
            // addAnalyticListener.
            listener?.get()?.let { session.removeAnalyticListener(it) }
        }
    }

    override fun addAnalyticListener(listener: VelnoDexAnalyticsListenerInterface) {
        if (listener is VelnoDexAnalyticsListener) {
            session.addAnalyticListener(listener.get())
            this.listener = listener
        }
    }
}
