/*
 * Groups ad-insertion callbacks for parsing failures, session release, advert and break starts,
 * advert errors and received break lists; every method has an empty default body, so implementers
 * override only what they need.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.error.CommonPlayerError

public interface AdInsertionErrorDispatcher {
    public fun onParsingError(e: Exception, message: String = ""): Unit {}
    public fun onSessionRelease(): Unit {}
    public fun onAdvertStarted(advert: AdData?, adBreak: AdBreakData?): Unit {}
    public fun onAdvertError(
        error: CommonPlayerError,
        advert: AdData?,
        adBreak: AdBreakData?,
    ): Unit {}
    public fun onAdBreakStarted(adBreak: AdBreakData?): Unit {}
    public fun onAdDataReceived(adBreaks: List<AdBreakData>): Unit {}
}
