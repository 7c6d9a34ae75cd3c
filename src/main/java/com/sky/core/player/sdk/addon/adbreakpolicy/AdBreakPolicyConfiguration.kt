/*
 * Immutable pair of ad break settings: a content playback threshold in seconds and a switch to
 * ignore the watched flag.
 */
package com.sky.core.player.sdk.addon.adbreakpolicy

public data class AdBreakPolicyConfiguration(
    val contentPlaybackThresholdInSeconds: Int,
    val ignoreWatchedFlag: Boolean
)
