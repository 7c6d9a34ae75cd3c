// Stand-in for the player core's add-on manager callbacks (not served by Maven Central): the ad events add-ons report.
package com.sky.core.player.addon.common

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.error.CommonPlayerError

interface AddonManagerDelegate {
    fun onAdBreakDataReceived(adBreaks: List<AdBreakData>)

    fun onAdBreakStarted(adBreak: AdBreakData)

    fun onAdBreakEnded(adBreak: AdBreakData)

    fun onAdStarted(adData: AdData, adBreak: AdBreakData)

    fun onAdEnded(adData: AdData, adBreak: AdBreakData)

    fun onAdError(error: CommonPlayerError, adData: AdData, adBreak: AdBreakData)

    fun onSSAISessionReleased()
}
