/*
 * Base for ad analytics sessions. Subclasses pass an ad break or a single ad with a tracking type,
 * and each report goes to the network service on its own coroutine in the shared scope. A fixed
 * 10000L is passed with every call.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.metadata.TrackingType
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.mediaTailor.network.MediaTailorNetworkService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal open class BaseMediaTailorAnalyticsSession(
    protected val networkService: MediaTailorNetworkService,
    protected val scope: CoroutineScope,
) {

    protected fun reportAdBreakTracking(adBreak: VmapAdBreak, trackingType: TrackingType) {
        // Launching returns at once, so the caller neither waits for nor sees the outcome of the
        // network call, and separate reports may finish in any order.
        scope.launch {
            networkService.triggerAdBreakTrackingEvent(adBreak, trackingType, 10000L)
        }
    }

    protected fun reportAdTracking(ad: VastAdData, trackingType: TrackingType) {
        scope.launch {
            networkService.triggerAdTrackingEvent(ad, trackingType, 10000L)
        }
    }

    /**
     * Maps only the three inner quartiles to tracking types; any other quartile yields null,
     * leaving the caller nothing to report for it.
     */
    protected fun trackingTypeForQuartile(quartile: Quartile): TrackingType? {
        return when (quartile) {
            Quartile.FIRST_QUARTILE -> TrackingType.FIRST_QUARTILE
            Quartile.MID_POINT -> TrackingType.MID_POINT
            Quartile.THIRD_QUARTILE -> TrackingType.THIRD_QUARTILE
            else -> null
        }
    }
}
