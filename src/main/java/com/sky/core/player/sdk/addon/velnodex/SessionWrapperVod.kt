/*
 * Adapts a native non-linear session to the common wrapper, answering duration and ad-break
 * queries from the session's own ad break list. Ad data is built by wrapping each native break and
 * passing it through the shared conversion functions.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.ads.AdBreakData
import com.velnodex.android.hls.analytic.SessionNonLinear

internal class SessionWrapperVod(session: SessionNonLinear) : SessionWrapperInterface {

    private val session: SessionNonLinear = session
    private var listener: VelnoDexAnalyticsListener? = null

    override fun getResultCode(): Int = session.resultCode

    override fun isInitialised(): Boolean = session.isInitialised

    override fun getPlayerUrl(): String = session.playerUrl

    override fun getStreamDuration(): Long = session.duration.toLong()

    /**
     * indexOf compares against the native object from get(), so a break not in this session's list
     * gives -1.
     */
    override fun getAdBreakIndex(velnoDexAdBreak: VelnoDexAdBreak): Int =
        session.adBreaks.indexOf(velnoDexAdBreak.get())

    override fun getAdBreaksCount(): Int = session.adBreaks.size

    /**
     * The parameter shadows the field, hence this.session; conversion takes index, count and
     * duration from the passed session.
     */
    override fun getAdvertsData(session: VelnoDexSessionInterface): List<AdBreakData> =
        this.session.adBreaks.map { VelnoDexAdBreakImpl(it) }
                .map { velnoDexAdBreakToAdBreakData(it, session) }

    override fun setPlayerAdapter(adapter: VelnoDexPlayerAdapterInterface) {
        // Throws ClassCastException if the adapter's source is not a VelnoDexPlayerAdapterSource;
        // only the state source is wired here.
        session.setPlayerStateSource((adapter.playerAdapterSource() as VelnoDexPlayerAdapterSource).playerStateSource)
    }

    override fun shutDown() {
        session.takeIf { it.isInitialised }?.let {
            it.shutdown()
            listener?.get()?.let { session.removeAnalyticListener(it) }
        }
    }

    override fun addAnalyticListener(listener: VelnoDexAnalyticsListenerInterface) {
        // Only VelnoDexAdBreakImpl-style native listeners are registered; others are dropped
        // silently.
        if (listener is VelnoDexAnalyticsListener) {
            session.addAnalyticListener(listener.get())
            // A later call replaces this reference, so shutDown removes only the most recent
            // listener.
            this.listener = listener
        }
    }
}
