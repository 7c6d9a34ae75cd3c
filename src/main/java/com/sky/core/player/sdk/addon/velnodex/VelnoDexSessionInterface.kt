/*
 * Contract for an ad-insertion session: attach a player adapter and analytics listeners, query ad
 * breaks, URL, result code and duration, create the native session with success and error
 * callbacks, and shut down.
 */
package com.sky.core.player.sdk.addon.velnodex

interface VelnoDexSessionInterface {
    fun setPlayerAdapter(adapter: VelnoDexPlayerAdapterInterface)
    fun addAnalyticListener(listener: VelnoDexAnalyticsListenerInterface)
    fun getAdBreaksCount(): Int
    fun getAdvertsData(): List<*>
    fun getPlayerUrl(): String
    fun createNativeSession(onSuccess: () -> Unit, onError: (Throwable) -> Unit): String?
    fun getSessionResultCode(): Int
    fun getStreamDuration(): Long
    fun isInitialised(): Boolean
    fun shutDown()
    fun getAdBreakIndex(velnoDexAdBreak: VelnoDexAdBreak): Int
}
