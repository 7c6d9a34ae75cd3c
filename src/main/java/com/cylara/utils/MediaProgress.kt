/*
 * Holds a media duration and position in milliseconds and tells live playback from on-demand
 * playback.
 */
package com.cylara.utils

/**
 * Duration and current position of the playing media in milliseconds.
 * A duration of 0 means a live stream.
 */
data class MediaProgress(
    val duration: Long,
    var position: Long
) {
    fun isVod() = duration != 0L

    fun isPlayingLive() = !isVod() && position != 0L

    /**
     * For example, a position of 1500 gives 1.5.
     */
    fun positionAsSeconds() = (position.toDouble() / 1000.toDouble())
}
