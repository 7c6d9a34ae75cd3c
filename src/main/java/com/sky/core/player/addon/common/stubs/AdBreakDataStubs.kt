/*
 * Builds a fixed set of AdBreakData.Original values for ad playback cases: a break with no start
 * position, a pre-roll carrying ConvivaAdInsights and a Freewheel extension, a watched mid-roll,
 * three unwatched mid-rolls, two breaks with no ads, an SSAI variant of the pre-roll, and a
 * post-roll. Every value is a private top-level val, so it is built once when the file is first
 * loaded and is only reachable from code in this file. All durations and offsets are kotlin.time
 * Durations converted to whole milliseconds, so 30.seconds becomes 30000. For every break that
 * lists ads, the break duration equals the sum of its ads' durations. Each ad's AdPosition counts
 * within its own break.
 */
package com.sky.core.player.addon.common.stubs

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
import com.sky.core.player.addon.common.metadata.ConvivaAdInsights
import com.sky.core.player.addon.common.metadata.Extension
import com.sky.core.player.addon.common.stubs.freewheel.fwExtension
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * This is the only break whose start is null, so code that reads start must handle the missing
 * position. It still holds one 30000 ms pre-roll ad, and the break duration matches that ad's
 * length. The ad has ConvivaAdInsights but no extensions. The offset uses a Long literal, 0L,
 * where the other breaks pass 0 or a converted Duration; all of these give the same millisecond
 * field.
 */
private val emptyAdbreakData : AdBreakData.Original = AdBreakData.Original(
    identifier = "",
    ads = listOf(
        AdData(
            identifier = "",
            title = "Cheetos Extra Hot",
            duration = 30.seconds.inWholeMilliseconds,
            metaData = "",
            mediaUrl = "http://example.com/stream1.m3u8",
            adStatus = AdStatus.Unwatched,
            adPosition = AdPosition(
                positionInAdBreak = 0,
                totalAdsInBreak = 1,
                adPositionType = AdPositionType.PreRoll
            ),
            contentType = "HLS",
            creativeInfoId = "",
            conviva = ConvivaAdInsights(
                timeline = "38604759",
                slotId = "preroll",
                siteId = "mfapifw",
                assetId = "1",
                programmeId = "6294735",
                auditId = "US049572H",
                adBreakId = "midroll_354.0.1003191909",
                programmeName = "Jamie Example",
                programmeCrid = "Painkillers Prescription",
                clipSpotId = "663501",
                clipName = "Streamco Test - EL_CI",
                streamTag = "ExampleMedia: Streamco: On Domain: Mobile: Android: App: On Demand",
                deviceId = "12345678-90ab-cdef-ghij-klmnopqrstuvwxyz_9a64df39e6d6b84232c69f7265888b76",
                playerName = "fwplayerprofile"
            )
        )
    ),
    duration = 30.seconds.inWholeMilliseconds,
    start = null,
    type = AdPlayerType.Main,
    adStreamType = AdStreamType.Separate,
    keyFrameTimeOffsetMillis = 0L,
    adOrigin = AdOrigin(
        adType = AdType.CSAI,
        adSource = AdSource.Freewheel
    )
)

/**
 * This is the fully populated pre-roll: one 30000 ms unwatched ad with content type HLS, a
 * creativeInfoId, the extended ConvivaAdInsights fields from videoAssetId to campaignId, and one
 * Freewheel extension. The extensions list is a mutableListOf, so code holding this ad can add or
 * remove extensions on the shared instance. The break start is position 0 of 4 with type PreRoll,
 * and the key-frame offset is 0.
 */
private val preRollAdBreak = AdBreakData.Original(
    identifier = "preRollAdBreakIdentifier",
    ads = listOf(
        AdData(
            metaData = "Ad one",
            identifier = "ad-one.identifier",
            title = "Cheetos Extra Hot",
            duration = 30.seconds.inWholeMilliseconds,
            mediaUrl = "http://example.com/stream1.m3u8",
            adStatus = AdStatus.Unwatched,
            adPosition = AdPosition(
                positionInAdBreak = 0,
                totalAdsInBreak = 1,
                adPositionType = AdPositionType.PreRoll
            ),
            contentType = "HLS",
            creativeInfoId = "6294735",
            conviva = ConvivaAdInsights(
                timeline = "38604759",
                slotId = "preroll",
                siteId = "mfapifw",
                assetId = "1",
                programmeId = "6294735",
                auditId = "US049572H",
                adBreakId = "midroll_354.0.1003191909",
                programmeName = "Jamie Example",
                programmeCrid = "Painkillers Prescription",
                clipSpotId = "663501",
                clipName = "Streamco Test - EL_CI",
                streamTag = "ExampleMedia: Streamco: On Domain: Mobile: Android: App: On Demand",
                deviceId = "12345678-90ab-cdef-ghij-klmnopqrstuvwxyz_9a64df39e6d6b84232c69f7265888b76",
                playerName = "fwplayerprofile",
                videoAssetId = "STC_STC_VOD_9000026249",
                adRating = "A",
                adPartner = "mtm02",
                adIsci = "EXM-TES-00028",
                dealId = "no_deal",
                campaignId = "51999959"
            ),
            extensions = mutableListOf<Extension.FreewheelExtension>(fwExtension())
        )
    ),
    duration = 30.seconds.inWholeMilliseconds,
    start = AdPosition(
        positionInAdBreak = 0,
        totalAdsInBreak = 4,
        adPositionType = AdPositionType.PreRoll
    ),
    type = AdPlayerType.Main,
    adStreamType = AdStreamType.Separate,
    keyFrameTimeOffsetMillis = 0,
    adOrigin = AdOrigin(
        adType = AdType.CSAI,
        adSource = AdSource.Freewheel
    )
)

/**
 * This is the only break whose ad has AdStatus.Watched, so it covers logic that skips or handles
 * breaks already seen. The single ad lasts 30000 ms. The break starts at position 0 of 4 as a
 * MidRoll, with a key-frame offset of 1.minutes, which is 60000 ms.
 */
private val previouslyViewedAdBreak = AdBreakData.Original(
    identifier = "previouslyViewedAdBreakIdentifier",
    ads = listOf(
        AdData(
            metaData = "Ad six",
            identifier = "ad-six.identifier",
            title = "Plain old Cheetos",
            duration = 30.seconds.inWholeMilliseconds,
            mediaUrl = "http://example.com/stream6.m3u8",
            adStatus = AdStatus.Watched,
            adPosition = AdPosition(
                positionInAdBreak = 0,
                totalAdsInBreak = 1,
                adPositionType = AdPositionType.MidRoll
            )
        )
    ),
    duration = 30.seconds.inWholeMilliseconds,
    start = AdPosition(
        positionInAdBreak = 0,
        totalAdsInBreak = 4,
        adPositionType = AdPositionType.MidRoll
    ),
    type = AdPlayerType.Main,
    adStreamType = AdStreamType.Separate,
    keyFrameTimeOffsetMillis = 1.minutes.inWholeMilliseconds,
    adOrigin = AdOrigin(
        adType = AdType.CSAI,
        adSource = AdSource.Freewheel
    )
)

/**
 * This is declared on its own so that firstMidRollAdBreak can list it by reference. It is the
 * first of two ads, at position 0 of 2, with a duration of 10.seconds, or 10000 ms.
 */
private val adDataTwo = AdData(
    metaData = "Ad two",
    identifier = "ad-two.identifier",
    title = "Cheetos Chipotle & Ranch",
    duration = 10.seconds.inWholeMilliseconds,
    mediaUrl = "http://example.com/stream2.m3u8",
    adStatus = AdStatus.Unwatched,
    adPosition = AdPosition(
        positionInAdBreak = 0,
        totalAdsInBreak = 2,
        adPositionType = AdPositionType.MidRoll
    )
)

/**
 * This is the second ad of firstMidRollAdBreak, at position 1 of 2, lasting 15000 ms. With
 * adDataTwo it adds up to 10000 + 15000 = 25000 ms, which is the break duration declared below.
 */
private val adDataThree = AdData(
    metaData = "Ad three",
    identifier = "ad-three.identifier",
    title = "Cheetos XX Hot",
    duration = 15.seconds.inWholeMilliseconds,
    mediaUrl = "http://example.com/stream3.m3u8",
    adStatus = AdStatus.Unwatched,
    adPosition = AdPosition(
        positionInAdBreak = 1,
        totalAdsInBreak = 2,
        adPositionType = AdPositionType.MidRoll
    )
)

/**
 * This is a two-ad mid-roll built from adDataTwo and adDataThree. Its duration of 25.seconds, or
 * 25000 ms, is their sum. The start is position 1 of 4, and the key-frame offset is 10000 ms.
 */
private val firstMidRollAdBreak = AdBreakData.Original(
    identifier = "firstMidRollAdBreakIdentifier",
    ads = listOf(adDataTwo, adDataThree),
    duration = 25.seconds.inWholeMilliseconds,
    start = AdPosition(
        positionInAdBreak = 1,
        totalAdsInBreak = 4,
        adPositionType = AdPositionType.MidRoll
    ),
    type = AdPlayerType.Main,
    adStreamType = AdStreamType.Separate,
    keyFrameTimeOffsetMillis = 10.seconds.inWholeMilliseconds,
    adOrigin = AdOrigin(
        adType = AdType.CSAI,
        adSource = AdSource.Freewheel
    )
)

/**
 * This is a mid-roll with two ads of 12000 ms and 18000 ms, adding up to the 30000 ms break
 * duration. The start is position 2 of 4, with a key-frame offset of 60000 ms. The break has no
 * ConvivaAdInsights or extensions, unlike preRollAdBreak.
 */
private val secondMidRollAdBreak = AdBreakData.Original(
    identifier = "secondMidRollAdBreakIdentifier",
    ads = listOf(
        AdData(
            identifier = "ad-four.identifier",
            title = "Cheetos Chipotle & Ranch",
            duration = 12.seconds.inWholeMilliseconds,
            mediaUrl = "http://example.com/stream2.m3u8",
            adStatus = AdStatus.Unwatched,
            adPosition = AdPosition(
                positionInAdBreak = 0,
                totalAdsInBreak = 2,
                adPositionType = AdPositionType.MidRoll
            ),
            metaData = "Ad four",
        ),
        AdData(
            identifier = "ad-five.identifier",
            title = "Cheetos XX Hot",
            duration = 18.seconds.inWholeMilliseconds,
            mediaUrl = "http://example.com/stream3.m3u8",
            adStatus = AdStatus.Unwatched,
            adPosition = AdPosition(
                positionInAdBreak = 1,
                totalAdsInBreak = 2,
                adPositionType = AdPositionType.MidRoll
            ),
            metaData = "Ad five",
        )
    ),
    duration = 30.seconds.inWholeMilliseconds,
    start = AdPosition(
        positionInAdBreak = 2,
        totalAdsInBreak = 4,
        adPositionType = AdPositionType.MidRoll
    ),
    type = AdPlayerType.Main,
    adStreamType = AdStreamType.Separate,
    keyFrameTimeOffsetMillis = 60.seconds.inWholeMilliseconds,
    adOrigin = AdOrigin(
        adType = AdType.CSAI,
        adSource = AdSource.Freewheel
    )
)

/**
 * This is a two-ad mid-roll whose ads last 11000 ms and 46000 ms, adding up to the 57000 ms break
 * duration. The start is position 3 of 4, with a key-frame offset of 60000 ms, the same offset as
 * secondMidRollAdBreak. Its ad identifiers repeat those in previouslyViewedAdBreak and
 * secondMidRollAdBreak, so an ad identifier alone does not pick out one break among these values.
 */
private val thirdMidRollAdBreak = AdBreakData.Original(
    identifier = "thirdMidRollAdBreakIdentifier",
    ads = listOf(
        AdData(
            identifier = "ad-six.identifier",
            title = "Cheetos Chipotle & Ranch",
            duration = 11.seconds.inWholeMilliseconds,
            mediaUrl = "http://example.com/stream2.m3u8",
            adStatus = AdStatus.Unwatched,
            adPosition = AdPosition(
                positionInAdBreak = 0,
                totalAdsInBreak = 2,
                adPositionType = AdPositionType.MidRoll
            ),
            metaData = "Ad six",
        ),
        AdData(
            identifier = "ad-five.identifier",
            title = "Cheetos XX Hot",
            duration = 46.seconds.inWholeMilliseconds,
            mediaUrl = "http://example.com/stream3.m3u8",
            adStatus = AdStatus.Unwatched,
            adPosition = AdPosition(
                positionInAdBreak = 1,
                totalAdsInBreak = 2,
                adPositionType = AdPositionType.MidRoll
            ),
            metaData = "Ad five",
        )
    ),
    duration = 57.seconds.inWholeMilliseconds,
    start = AdPosition(
        positionInAdBreak = 3,
        totalAdsInBreak = 4,
        adPositionType = AdPositionType.MidRoll
    ),
    type = AdPlayerType.Main,
    adStreamType = AdStreamType.Separate,
    keyFrameTimeOffsetMillis = 60.seconds.inWholeMilliseconds,
    adOrigin = AdOrigin(
        adType = AdType.CSAI,
        adSource = AdSource.Freewheel
    )
)

/**
 * This break has no ads and a duration of 0. It takes the same start as thirdMidRollAdBreak,
 * position 3 of 4, with a key-frame offset of 30000 ms. It is the only value here that sets
 * elementId, to 1.minutes in milliseconds, which is 60000.
 */
private val emptyAdBreak = AdBreakData.Original(
    identifier = "emptyAdBreakIdentifier",
    ads = listOf(),
    duration = 0,
    start = AdPosition(
        positionInAdBreak = 3,
        totalAdsInBreak = 4,
        adPositionType = AdPositionType.MidRoll
    ),
    type = AdPlayerType.Main,
    adStreamType = AdStreamType.Separate,
    keyFrameTimeOffsetMillis = 30.seconds.inWholeMilliseconds,
    adOrigin = AdOrigin(
        adType = AdType.CSAI,
        adSource = AdSource.Freewheel
    ),
    elementId = 1.minutes.inWholeMilliseconds
)

/**
 * This is the only break with AdStreamType.InStream. It has no ads and a duration of 0, so it
 * covers a pre-roll stitched into the stream with nothing to play. Its start is position 0 of 1
 * rather than one of 4 like the other breaks, and its key-frame offset is 0.
 */
private val emptyStitchedPreRoll = AdBreakData.Original(
    identifier = "emptyStitchedPreRollIdentifier",
    ads = listOf(),
    duration = 0,
    start = AdPosition(
        positionInAdBreak = 0,
        totalAdsInBreak = 1,
        adPositionType = AdPositionType.PreRoll
    ),
    type = AdPlayerType.Main,
    adStreamType = AdStreamType.InStream,
    keyFrameTimeOffsetMillis = 0,
    adOrigin = AdOrigin(
        adType = AdType.CSAI,
        adSource = AdSource.Freewheel
    )
)

/**
 * This break mirrors preRollAdBreak, but its origin is SSAI from VelnoDex instead of CSAI from
 * Freewheel, and its Conviva slotId is midroll. It still uses AdStreamType.Separate and carries a
 * Freewheel extension, so only the origin tells the two apart.
 */
private val preRollAdBreakSSAI = AdBreakData.Original(
    identifier = "preRollAdBreakSSAIIdentifier",
    ads = listOf(
        AdData(
            metaData = "Ad one",
            identifier = "ad-one.identifier",
            title = "Cheetos Extra Hot",
            duration = 30.seconds.inWholeMilliseconds,
            mediaUrl = "http://example.com/stream1.m3u8",
            adStatus = AdStatus.Unwatched,
            adPosition = AdPosition(
                positionInAdBreak = 0,
                totalAdsInBreak = 1,
                adPositionType = AdPositionType.PreRoll
            ),
            contentType = "HLS",
            conviva = ConvivaAdInsights(
                timeline = "38604759",
                slotId = "midroll",
                siteId = "mfapifw",
                assetId = "1",
                programmeId = "6294735",
                auditId = "US049572H",
                adBreakId = "midroll_354.0.1003191909",
                programmeName = "Jamie Example",
                programmeCrid = "Painkillers Prescription",
                clipSpotId = "663501",
                clipName = "Streamco Test - EL_CI",
                streamTag = "ExampleMedia: Streamco: On Domain: Mobile: Android: App: On Demand",
                deviceId = "12345678-90ab-cdef-ghij-klmnopqrstuvwxyz_9a64df39e6d6b84232c69f7265888b76",
                playerName = "fwplayerprofile",
                videoAssetId = "STC_STC_VOD_9000026249",
                adRating = "A",
                adPartner = "mtm02",
                adIsci = "EXM-TES-00028",
                dealId = "no_deal",
                campaignId = "51999959"
            ),
            extensions = mutableListOf<Extension.FreewheelExtension>(fwExtension())
        )
    ),
    duration = 30.seconds.inWholeMilliseconds,
    start = AdPosition(
        positionInAdBreak = 0,
        totalAdsInBreak = 4,
        adPositionType = AdPositionType.PreRoll
    ),
    type = AdPlayerType.Main,
    adStreamType = AdStreamType.Separate,
    keyFrameTimeOffsetMillis = 0,
    adOrigin = AdOrigin(
        adType = AdType.SSAI,
        adSource = AdSource.VelnoDex
    )
)

/**
 * This is the only PostRoll break: one 15000 ms ad, whose length equals the break duration. The
 * start is position 1 of 4 with a key-frame offset of 10000 ms. The ad reuses the identifier
 * ad-one.identifier from the pre-roll breaks but has a different title, stream and position type.
 */
private val postRollAdBreak = AdBreakData.Original(
    identifier = "postRollAdBreakIdentifier",
    ads = listOf(
        AdData(
            identifier = "ad-one.identifier",
            title = "Post Roll Cheetos Chipotle & Ranch",
            duration = 15.seconds.inWholeMilliseconds,
            mediaUrl = "http://example.com/stream2.m3u8",
            adStatus = AdStatus.Unwatched,
            adPosition = AdPosition(
                positionInAdBreak = 0,
                totalAdsInBreak = 1,
                adPositionType = AdPositionType.PostRoll
            ),
            metaData = "Ad PostRoll",
        )
    ),
    duration = 15.seconds.inWholeMilliseconds,
    start = AdPosition(
        positionInAdBreak = 1,
        totalAdsInBreak = 4,
        adPositionType = AdPositionType.PostRoll
    ),
    type = AdPlayerType.Main,
    adStreamType = AdStreamType.Separate,
    keyFrameTimeOffsetMillis = 10.seconds.inWholeMilliseconds,
    adOrigin = AdOrigin(
        adType = AdType.CSAI,
        adSource = AdSource.Freewheel
    )
)
