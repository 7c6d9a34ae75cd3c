/*
 * Turns Velnodex analytics callbacks into session listener events that carry AdBreakData and
 * per-advert data. The inner listener returned by get() keeps pending state. A break start can
 * arrive before its AdBreak is known, so it waits for a VAST payload. Adverts that start before
 * their break is reported are queued and replayed once the break start is reported.
 * currentAdBreakData is shared by these steps: it is set on break start, cleared on break end, and
 * used to look up adverts by sequence.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.internal.util.zeroBasedIndex
import com.velnodex.android.hls.analytic.LogAnalyticEventListener
import com.velnodex.android.hls.analytic.advert.AdBreak
import com.velnodex.android.hls.analytic.advert.Advert
import com.velnodex.android.xml.VastPayload

internal class VelnoDexAnalyticsListener(
    val session: VelnoDexSessionInterface,
    val listener: VelnoDexSessionListener,
) : LogAnalyticEventListener(), VelnoDexAnalyticsListenerInterface {

    /**
     * Data for the break being played. It is null before a break start is reported and after the
     * break ends, and while it is null onAdvertStart queues adverts.
     */
    private var currentAdBreakData: AdBreakData? = null

    private val logAnalyticEventListener: LogAnalyticEventListener = object : LogAnalyticEventListener() {

        private var pendingReportingAdBreakStart = false
        private var pendingAdBreak: AdBreak? = null
        private val pendingAdverts = mutableListOf<Advert>()

        // Turns on advert detail and raw VAST and VMAP reporting, so onVastReceived can supply a
        // deferred break.
        init {
            reportAdvertDetails(true)
            reportRawVast(true)
            reportRawVmap(true)
        }

        override fun onAdvertBreakEnd(adBreak: AdBreak?) {
            // Reports the end with the current break data, which is null if the start was never
            // reported, then clears it so that later adverts queue.
            listener.onAdvertBreakEnd(currentAdBreakData)
            currentAdBreakData = null
        }

        override fun onAdvertBreakStart(adBreak: AdBreak?) {
            // A null adBreak keeps any break already set by onVastReceived, so a VAST payload that
            // arrives first still lets the start be reported here.
            adBreak?.run {
                pendingAdBreak = this
            }
            // Without a known ad break, defer reporting until the VAST payload arrives
            pendingAdBreak?.let {
                reportAdvertBreakStart()
            } ?: run {
                pendingReportingAdBreakStart = true
            }
        }

        // Converts the pending break, reports its start, clears both pending markers and flushes
        // the queued adverts. If no break is pending, it does nothing.
        private fun reportAdvertBreakStart() {
            pendingAdBreak?.run {
                currentAdBreakData = velnoDexAdBreakToAdBreakData(
                    adBreak = VelnoDexAdBreakImpl(this),
                    session = session,
                )
                currentAdBreakData?.let {
                    listener.onAdvertBreakStart(it)
                }
                pendingAdBreak = null
                pendingReportingAdBreakStart = false
                reportPendingAdverts()
            }
        }

        override fun onAdvertEnd(advert: Advert?) {
            listener.onAdvertEnd(
                advertData = currentAdBreakData?.ads?.let {
                    advert?.sequence?.let {
                        // Sequence is treated as one-based: an advert with sequence 2 gets ads[1].
                        currentAdBreakData?.ads?.get(advert.sequence.zeroBasedIndex())
                    }
                },
                adBreakData = currentAdBreakData,
            )
        }

        override fun onAdvertStart(advert: Advert?) {
            // Adverts starting before their break has been reported are queued
            currentAdBreakData?.let {
                reportAdvertStart(advert)
            } ?: run {
                advert?.let {
                    pendingAdverts.add(it)
                }
            }
        }

        private fun reportAdvertStart(advert: Advert?) {
            listener.onAdvertStart(
                advertData = currentAdBreakData?.ads?.let {
                    advert?.sequence?.let {
                        currentAdBreakData?.ads?.get(advert.sequence.zeroBasedIndex())
                    }
                },
                adBreakData = currentAdBreakData,
            )
        }

        override fun onVastReceived(vast: VastPayload?) {
            // Overwrites any pending break, with null too if the payload has none. The start is
            // reported only when onAdvertBreakStart is already waiting.
            pendingAdBreak = vast?.adbreak
            if (pendingReportingAdBreakStart) {
                reportAdvertBreakStart()
            }
        }

        private fun reportPendingAdverts() {
            // Replays the queued adverts in arrival order against the break just reported, then
            // empties the queue.
            pendingAdverts.forEach {
                reportAdvertStart(it)
            }
            pendingAdverts.clear()
        }
    }

    /**
     * Returns the inner listener to register with Velnodex. It shares currentAdBreakData with this
     * class.
     */
    fun get(): LogAnalyticEventListener = logAnalyticEventListener

}
