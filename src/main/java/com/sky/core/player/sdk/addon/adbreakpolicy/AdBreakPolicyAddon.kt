package com.sky.core.player.sdk.addon.adbreakpolicy

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.playout.CommonPlaybackType

/**
 * Addon that decides which ad breaks must play when playback starts or the user seeks, and whether
 * watched breaks are skipped.
 */
interface AdBreakPolicyAddon: Addon {

    /**
     * Returns the subset of [adBreaks] that must play when playback starts at [startTimeMS].
     */
    fun getEnforcedBreaksForPlaybackStart(startTimeMS: Long, adBreaks: List<AdBreak>): List<AdBreak>

    /**
     * Returns the breaks to enforce for a seek from [seekStartMs] to [seekEndMS].
     */
    fun getEnforcedBreaksForSeeking(seekStartMs: Long, seekEndMS: Long, adBreaks: List<AdBreak>): List<AdBreak>

    /**
     * Returns true if ad breaks the user has already watched should be skipped during playback.
     */
    fun shouldSkipWatchedAdBreaks(): Boolean

    /**
     * Returns true if ad breaks the user has already watched should be skipped during playback,
     * for the given [playbackType].
     */
    fun shouldSkipWatchedAdBreaks(playbackType: CommonPlaybackType): Boolean
}
