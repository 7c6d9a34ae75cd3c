/*
 * A serializable playback position, with lastUpdated stored in epoch milliseconds when set.
 */
package com.cylara.video.playbackmarker

import kotlinx.serialization.Serializable

@Serializable
data class PlaybackMarker(
  val time: Double,
  val lastUpdated: Long,
)
