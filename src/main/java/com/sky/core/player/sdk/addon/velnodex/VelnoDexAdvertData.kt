/*
 * Maps VelnoDex ad breaks and adverts onto the common AdBreakData and AdData models. Break
 * conversion maps every advert with its index, and each advert's position reuses the break's
 * position type, which compares the break's start time with the session's stream duration. Index
 * and count come from the session, so they follow the wrapper in use.
 */
package com.sky.core.player.sdk.addon.velnodex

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
import com.sky.core.player.addon.common.internal.util.zeroBasedIndex

/**
 * The index is whatever the session reports, so -1 for an unknown break in VoD and 0 for any break
 * in live.
 */
internal fun getAdBreakPosition(adBreak: VelnoDexAdBreak, session: VelnoDexSessionInterface): AdPosition =
    AdPosition(session.getAdBreakIndex(adBreak), session.getAdBreaksCount(), getPositionType(adBreak, session))

internal fun getPositionType(adBreak: VelnoDexAdBreak, session: VelnoDexSessionInterface): AdPositionType {
    val streamDuration = session.getStreamDuration()
    val startTime = adBreak.getStartTimeInMilli()
    return when {
        startTime == 0L -> AdPositionType.PreRoll
        // Example: stream 600000, break of 30000 starting at 570000 gives PostRoll; start 0 gives
        // PreRoll even if that break spans the whole stream; anything else is MidRoll.
        startTime == streamDuration - adBreak.getDuration() -> AdPositionType.PostRoll
        else -> AdPositionType.MidRoll
    }
}

/**
 * The list index of each advert is passed along as the fallback sequence for
 * velnoDexAdvertToAdData.
 */
internal fun velnoDexAdBreakToAdBreakData(
    adBreak: VelnoDexAdBreak,
    session: VelnoDexSessionInterface
): AdBreakData =
    AdBreakData.Original(
        identifier = adBreak.getIdentifier(),
        adsData = adBreak.getAdverts().mapIndexed { idx, advert ->
            velnoDexAdvertToAdData(advert, idx, adBreak, session)
        },
        duration = adBreak.getDuration(),
        adBreakPosition = getAdBreakPosition(adBreak, session),
        adPlayerType = AdPlayerType.Main,
        adStreamType = AdStreamType.InStream,
        adOrigin = AdOrigin(
            errorType = AdType.SSAI,
            adSource = AdSource.VelnoDex
        ),
        startTimeIndicatorInStream = adBreak.getStartTimeInMilli()
    )


internal fun velnoDexAdvertToAdData(
    advert: VelnoDexAdvert,
    advertIndex: Int,
    adBreak: VelnoDexAdBreak,
    session: VelnoDexSessionInterface
): AdData = AdData(
    title = advert.getTitle(),
    id = advert.getIdentifier(),
    advertiser = advert.getAdvertiser(),
    duration = advert.getDuration(),
    status = AdStatus.Unwatched,
    adPosition = AdPosition(
        // The advert's own sequence is preferred; its position in the break is the fallback
        sequence = try {
            advert.getSequence().zeroBasedIndex()
        } catch (e: NumberFormatException) {
            // advertIndex is 0-based from mapIndexed, so the third advert in a break falls back to
            // 2.
            advertIndex
        },
        size = adBreak.getAdvertsCount(),
        type = getPositionType(adBreak, session)
    ),
    skipOffset = advert.getSkipOffset(),
    comscoreAdTagUrl = advert.getComscoreAdTagUrl(),
    convivaAdInsights = advert.getConvivaAdInsights(),
    creativeId = advert.getCreativeIdentifier(),
    adVerificationData = advert.getAdVerificationData()
)
