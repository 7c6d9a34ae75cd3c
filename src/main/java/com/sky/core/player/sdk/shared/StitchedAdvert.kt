package com.sky.core.player.sdk.shared

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData

/**
 * Use to keep track of the times in a timeline. Used within [StitchedTimeline] so it's not recommended to set these
 * outside [StitchedTimeline].
 *
 * @param adPlaybackTimeMS The playback time since the current [ad] has started.
 * @param adBreakPlaybackTimeMS The playback time since the current [adBreak] has started.
 * @param ad The [AdData] that is playing. If there are no ads, then [NON_SET_AD] is used.
 * @param adBreak The [AdBreakData] that is playing. If there are no ads, then [NON_SET_AD_BREAK] is used.
 */
public class StitchedAdvert(
    public var adPlaybackTimeMS: Milliseconds = 0L,
    public var adBreakPlaybackTimeMS: Milliseconds = 0L,
    public var ad: AdData = NON_SET_AD,
    public var adBreak: AdBreakData = NON_SET_AD_BREAK,
) {

    /**
     * Reset the state.
     */
    internal fun reset() {
        // Restores exactly the constructor defaults, so a reset object matches a fresh one.
        adPlaybackTimeMS = 0L
        adBreakPlaybackTimeMS = 0L
        // Placeholders rather than null, so readers never null-check ad or adBreak.
        ad = NON_SET_AD
        adBreak = NON_SET_AD_BREAK
    }
}
