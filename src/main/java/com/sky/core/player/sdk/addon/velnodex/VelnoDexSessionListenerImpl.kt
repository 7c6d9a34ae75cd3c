/*
 * Receives session ad callbacks and relays them to an optional, weakly held addon manager delegate
 * and to an injected error dispatcher. The ad-break list from onAdDataReceived is stored with
 * nulls dropped, and incoming breaks are mapped to their stored counterpart by start time before
 * each delegate call. The delegate only gets events whose ad arguments are non-null; the
 * dispatcher gets data, start, error and release events, with start and error arguments passed
 * through even when null, while end events go only to the delegate.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcher
import java.lang.ref.WeakReference
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull

class VelnoDexSessionListenerImpl(
    preferredMediaType: String,
    injector: DI
) : VelnoDexSessionListener {
    private var normalisedAdBreaks: List<AdBreakData> = listOf()
    /**
     * Resolved once at construction: null when the container has no binding, and get() yields null
     * once the delegate is collected, so delegate calls are skipped in either case.
     */
    private var addonNotificationDelegate: WeakReference<AddonManagerDelegate>? =
        injector.direct.instanceOrNull()

    private val adInsertionErrorDispatcher: AdInsertionErrorDispatcher by injector.instance(arg = preferredMediaType)

    /**
     * Matches against adBreak.startTime using originalStartTime for SSAIModified entries and
     * startTime for Original ones; the first match wins, and with no match or before any data
     * arrives the input itself is returned. Example: a stored SSAIModified with originalStartTime
     * 30 and an incoming break with startTime 30 returns the stored entry.
     */
    fun getNormalisedVodAdBreakFor(adBreak: AdBreakData): AdBreakData {
        return normalisedAdBreaks.firstOrNull {
            when (it) {
                is AdBreakData.SSAIModified -> it.originalStartTime == adBreak.startTime
                is AdBreakData.Original -> it.startTime == adBreak.startTime
            }
        } ?: adBreak
    }

    override fun onAdDataReceived(adBreaks: List<AdBreakData?>) {
        // Each call replaces the previously stored list.
        normalisedAdBreaks = adBreaks.filterNotNull()
        addonNotificationDelegate?.get()?.onAdBreakDataReceived(normalisedAdBreaks)
        adInsertionErrorDispatcher.onAdDataReceived(normalisedAdBreaks)
    }

    override fun onAdvertBreakEnd(adBreak: AdBreakData?) {
        val breakData = adBreak ?: return
        addonNotificationDelegate?.get()?.onAdBreakEnded(getNormalisedVodAdBreakFor(breakData))
    }

    override fun onAdvertBreakStart(adBreak: AdBreakData?) {
        adBreak?.let { breakData ->
            addonNotificationDelegate?.get()?.onAdBreakStarted(getNormalisedVodAdBreakFor(breakData))
        }
        // The dispatcher is told even when adBreak is null.
        adInsertionErrorDispatcher.onAdBreakStarted(adBreak)
    }

    override fun onAdvertEnd(advert: AdData?, adBreak: AdBreakData?) {
        // Both advert and break must be non-null, which is what makes the advert!! below hold.
        val breakData = if (adBreak != null && advert != null) adBreak else null
        breakData?.let { adBreakData ->
            addonNotificationDelegate?.get()?.onAdEnded(advert!!, getNormalisedVodAdBreakFor(adBreakData))
        }
    }

    override fun onAdvertError(error: CommonPlayerError, advert: AdData?, adBreak: AdBreakData?) {
        val validAdBreak = if (advert != null && adBreak != null) adBreak else null
        validAdBreak?.let { adBreakData ->
            addonNotificationDelegate?.get()?.onAdError(error, advert!!, getNormalisedVodAdBreakFor(adBreakData))
        }
        adInsertionErrorDispatcher.onAdvertError(error, advert, adBreak)
    }

    override fun onAdvertStart(advert: AdData?, adBreak: AdBreakData?) {
        val breakData = if (adBreak != null && advert != null) adBreak else null
        breakData?.let { adBreakData ->
            addonNotificationDelegate?.get()?.onAdStarted(advert!!, getNormalisedVodAdBreakFor(adBreakData))
        }
        adInsertionErrorDispatcher.onAdvertStarted(advert, adBreak)
    }

    override fun onSessionReleased() {
        addonNotificationDelegate?.get()?.onSSAISessionReleased()
        adInsertionErrorDispatcher.onSessionRelease()
    }
}
