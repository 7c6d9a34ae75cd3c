/*
 * Common surface over live and VoD sessions: result code and URL, stream duration, ad-break lookup
 * and conversion to AdBreakData, player adapter wiring, analytic listener registration and
 * shutdown.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.ads.AdBreakData

interface SessionWrapperInterface {
    fun getResultCode(): Int

    fun isInitialised(): Boolean

    fun getPlayerUrl(): String

    fun getStreamDuration(): Long

    fun getAdBreakIndex(velnoDexAdBreak: VelnoDexAdBreak): Int

    fun getAdBreaksCount(): Int

    fun getAdvertsData(session: VelnoDexSessionInterface): List<AdBreakData>

    fun shutDown()

    fun setPlayerAdapter(adapter: VelnoDexPlayerAdapterInterface)

    fun addAnalyticListener(listener: VelnoDexAnalyticsListenerInterface)
}
