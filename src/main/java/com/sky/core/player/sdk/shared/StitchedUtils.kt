/*
 * Converts playback positions between a stitched stream, where ad breaks sit inside the timeline,
 * and main-content time, which excludes them. The stitched-to-content conversion writes into a
 * StitchedTimeline passed in by the caller, so one instance can be reused across calls. That
 * timeline reports either content time alone, or the current ad and break with offsets into each.
 * The other helpers map content positions forward, strip ad time from a duration, and shift SSAI
 * breaks to content time.
 */
package com.sky.core.player.sdk.shared

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdOrigin
import com.sky.core.player.addon.common.ads.AdPlayerType
import com.sky.core.player.addon.common.ads.AdPosition
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdSource
import com.sky.core.player.addon.common.ads.AdStatus
import com.sky.core.player.addon.common.ads.AdStreamType
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.addon.common.ads.hasStitchedStartTime

public class StitchedUtils {
    public companion object {
        /**
         * Skips breaks that end before the position, then looks for an ad in the next break that
         * covers it. Example: breaks at 0 (30000 long) and 100000 (ads 20000 and 10000), position
         * 115000. That gives 30000 passed, and the first ad of the second break spans 100000 to
         * 120000, so ad time is 15000 and content time is 70000.
         */
        public fun convertStitchedToMainContentPositionMillis(
            out: StitchedTimeline = StitchedTimeline(),
            stitchedAds: List<AdBreakData>,
            stitchedPositionInMillis: Milliseconds,
            inclusiveAdBreaks: Boolean = false,
        ): StitchedTimeline {
            // Collects the leading breaks that end strictly before the position, so a position
            // exactly at a break's end stays inside that break.
            val passedBreaks = mutableListOf<AdBreakData>()
            for (adBreak in stitchedAds) {
                val adBreakEnd = adBreak.stitchedStartTime + adBreak.totalDuration
                if (adBreakEnd < stitchedPositionInMillis) {
                    passedBreaks.add(adBreak)
                } else {
                    break
                }
            }

            val totalPassedDuration = passedBreaks.fold(0L) { acc, adBreak -> acc + adBreak.totalDuration }
            // The break after the passed ones counts as current only if it has started by the
            // position.
            val currentBreak = stitchedAds.getOrNull(passedBreaks.size)?.takeIf { it.stitchedStartTime <= stitchedPositionInMillis }
            currentBreak?.let { currentAdBreak ->
                var adOffset = 0L
                currentAdBreak.ads.forEach { ad ->
                    val startPosition = currentAdBreak.stitchedStartTime + adOffset
                    val endPosition = startPosition + ad.duration
                    // For a break at zero, position zero is inside its first ad only when
                    // inclusiveAdBreaks is set; otherwise no ad matches and content time 0 is
                    // returned.
                    val startCheck = if (currentAdBreak.stitchedStartTime == 0L) {
                        if (inclusiveAdBreaks) stitchedPositionInMillis >= startPosition else stitchedPositionInMillis > startPosition
                    } else stitchedPositionInMillis >= startPosition
                    if (startCheck && stitchedPositionInMillis <= endPosition) {
                        val positionInAdBreak = stitchedPositionInMillis - currentAdBreak.stitchedStartTime
                        // Reduces to the break's stitched start minus passed break time, so
                        // content time holds at the break point while its ads play.
                        val contentOffset = stitchedPositionInMillis - (totalPassedDuration + positionInAdBreak)
                        out.ad(
                            mainContentPlaybackTimeMS = contentOffset,
                            adPlaybackTimeMS = positionInAdBreak - adOffset,
                            adBreakPlaybackTimeMS = positionInAdBreak,
                            ad = ad,
                            adBreak = currentAdBreak
                        )
                        return out
                    }
                    adOffset += ad.duration
                }
            } ?: return out.also { it.nonAd(mainContentPlaybackTimeMS = stitchedPositionInMillis - totalPassedDuration) }

            // Reached only when a current break has no ad covering the position; content stays at
            // the break's start, reduced by the passed break time, as for an ad in the break.
            out.nonAd(mainContentPlaybackTimeMS = currentBreak.stitchedStartTime - totalPassedDuration)
            return out
        }

        /**
         * Adds the ad time of each reached break, in list order. With stitched starts the
         * threshold grows as ads are added. Example: breaks at 0 and 100000 with 30000 of ads each
         * and content 80000 give 110000, then 140000.
         */
        public fun convertMainContentToStitchedPositionInMillis(adBreaks: List<AdBreakData>, contentPositionMS: Milliseconds): Milliseconds {
            val hasStitchedStartTime = adBreaks.hasStitchedStartTime()
            var stitchedPosition = contentPositionMS

            for (adBreak in adBreaks) {
                // Stitched starts are compared with the running stitched position, separate starts
                // with the unchanged content position.
                val startPosition = if (hasStitchedStartTime) adBreak.stitchedStartTime else adBreak.separateStartTime
                val threshold = if (hasStitchedStartTime) stitchedPosition else contentPositionMS
                // A break at zero counts once reached, any other break only once passed.
                val isAfterStart = if (startPosition == 0L) threshold >= startPosition else threshold > startPosition
                if (isAfterStart) {
                    // Uses the sum of ad durations, not the break's totalDuration.
                    val adDuration = adBreak.ads.fold(0L) { sum, ad -> sum + ad.duration }
                    stitchedPosition += adDuration
                } else {
                    break
                }
            }

            return stitchedPosition
        }

        public fun getDurationWithoutStitchedAds(stitchedAds: List<AdBreakData>, durationInMilliseconds: Milliseconds): Milliseconds {
            val summedDuration = stitchedAds.fold(0L) { acc, adBreak -> acc + adBreak.ads.fold(0L) { sum, ad -> sum + ad.duration } }
            // Clamped so that more ad time than duration gives zero; for example, 600000 with
            // 90000 of ads gives 510000.
            return (durationInMilliseconds - summedDuration).coerceAtLeast(0L)
        }

        internal fun normaliseSSAIAdBreaksToContentTime(adBreaks: List<AdBreakData>): List<AdBreakData.SSAIModified> {
            var offsetInMillis = 0L
            // Sorted by startTime because each offset accumulates only over earlier breaks.
            val sortedBreaks = adBreaks.sortedWith(Comparator { a, b -> compareValuesBy(a, b) { it.startTime } })
            return sortedBreaks.map { adBreak ->
                val newStartTime = adBreak.startTime - offsetInMillis
                adBreak.makeSSAIModified(newStartTime).also {
                    val breakDuration = it.ads.fold(0L) { sum, ad -> sum + ad.duration }
                    offsetInMillis += breakDuration
                }
            }
        }
    }
}

private val nonSetType = AdPositionType.MidRoll

/**
 * Placeholder ad and break that StitchedAdvert holds by default and again after reset.
 */
internal val NON_SET_AD = AdData(
    "",
    "",
    "",
    0L,
    position = AdPosition(
        breakIndex = 0,
        breakPosition = 0,
        type = nonSetType,
    ),
    status = AdStatus.Unwatched,
)

internal val NON_SET_AD_BREAK = AdBreakData.Original(
    "",
    listOf(),
    0L,
    AdPosition(
        breakIndex = 0,
        breakPosition = 0,
        type = nonSetType,
    ),
    AdPlayerType.Main,
    AdStreamType.InStream,
    0L,
    AdOrigin(
        adType = AdType.CSAI,
        adSource = AdSource.VAM,
    ),
)
