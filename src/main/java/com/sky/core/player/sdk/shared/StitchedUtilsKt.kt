@file:JvmName("StitchedUtilsKt")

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

/**
 * Placeholder position type; anything checking for mid-rolls will also match the placeholders.
 */
private val nonSetType = AdPositionType.MidRoll

/**
 * Placeholder when no ad is playing: empty ids and zero duration.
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

/**
 * Break placeholder with no ads and zero durations, so loops over its ads do nothing.
 */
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
