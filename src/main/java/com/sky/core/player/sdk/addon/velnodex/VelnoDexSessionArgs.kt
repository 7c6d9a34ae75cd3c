/*
 * Holds the playback type, primary URL and user agent for a session.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.playout.CommonPlaybackType

data class VelnoDexSessionArgs(
    val commonPlaybackType: CommonPlaybackType,
    val primaryUrl: String,
    val userAgent: String
)
