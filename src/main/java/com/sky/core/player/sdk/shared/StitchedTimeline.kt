package com.sky.core.player.sdk.shared

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData

/**
 * Use to handle mutated object for lower allocation.
 *
 * @param mainContentPlaybackTimeMS The validated playback time of the main content. This will only be in the range
 * of the main content time. Non Main Content time is stored in the [StitchedAdvert].
 * @param hasAdStatusSet keeps track if the [adStatus] has been set.
 * @param adStatus keeps track of the status of the ad status.
 */
public class StitchedTimeline(
    mainContentPlaybackTimeMS: Milliseconds = 0L,
    private var hasAdStatusSet: Boolean = false,
    adStatus: StitchedAdvert = StitchedAdvert(),
) {

    /**
     * Only this class may write it, through ad, nonAd or reset.
     */
    public var mainContentPlaybackTimeMS: Milliseconds = mainContentPlaybackTimeMS
        private set

    /**
     * One instance reused for every update to avoid allocation; callers holding it see later
     * changes.
     */
    private val adStatusStore: StitchedAdvert = adStatus

    /**
     * Sets the ad status
     * @param mainContentPlaybackTimeMS The playback time of the main content.
     * @param adPlaybackTimeMS The playback time since the [ad] has started.
     * @param adBreakPlaybackTimeMS The playback time since the [adBreak] has started.
     * @param ad The [AdData] that is playing. If there are no ads, then [NON_SET_AD] is used.
     * @param adBreak The [AdBreakData] that is playing. If there are no ads, then [NON_SET_AD_BREAK] is used.
     */
    internal fun ad(
        mainContentPlaybackTimeMS: Milliseconds,
        adPlaybackTimeMS: Milliseconds,
        adBreakPlaybackTimeMS: Milliseconds,
        ad: AdData,
        adBreak: AdBreakData,
    ) {
        this.mainContentPlaybackTimeMS = mainContentPlaybackTimeMS
        // Marks the stored advert as valid, so adStatus starts returning it.
        this.hasAdStatusSet = true
        this.adStatusStore.apply {
            this.adPlaybackTimeMS = adPlaybackTimeMS
            this.adBreakPlaybackTimeMS = adBreakPlaybackTimeMS
            this.ad = ad
            this.adBreak = adBreak
        }
    }

    /**
     * Returns the [StitchedAdvert] once an ad status has been set.
     *
     * @returns [null] while no ad status is set.
     */
    public val adStatus: StitchedAdvert?
        get() = if (!hasAdStatusSet) null else adStatusStore

    /**
     * Sets the playback state to show that it's not an ad.
     *
     * @param mainContentPlaybackTimeMS The playback time of the main content.
     */
    internal fun nonAd(mainContentPlaybackTimeMS: Milliseconds) {
        // Reset first so the ad flag and advert fields clear before the content time is written.
        reset()
        this.mainContentPlaybackTimeMS = mainContentPlaybackTimeMS
    }

    /**
     * Resets the state.
     */
    internal fun reset() {
        // Clearing the flag makes adStatus return null until ad is called again.
        this.mainContentPlaybackTimeMS = 0L
        hasAdStatusSet = false
        adStatusStore.reset()
    }
}
