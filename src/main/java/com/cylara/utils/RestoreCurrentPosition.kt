package com.cylara.utils

import com.cylara.video.playbackmarker.PlaybackMarkerManager

import kotlin.jvm.internal.Ref

/**
 * Restore the persisted playback position when playback begins.
 *
 * Asks PlaybackMarkerManager whether the stored position should be reset. If so, the
 * marker is explicitly set to 0 via PlaybackMarkerManager.setMarker, otherwise the player
 * is seeked to the stored position.
 */
internal suspend fun AudioService.restoreCurrentPosition(
    savedPosition: Ref.DoubleRef,
    mediaId: String,
) = run {
    // Set first so onPlay does not trigger another position restore while this one is in progress.
    isRestored = true
    val duration =
        if (audioData.podcastAudio == true) {
            // Podcasts prefer the duration from audioInfo and fall back to the player's value only
            // when it is null.
            audioData.audioInfo.duration ?: audioPlayer.contentDuration
        } else {
            audioPlayer.contentDuration
        }
    // Decided by PlaybackMarkerManager from the duration and the saved position truncated to whole
    // milliseconds.
    val shouldReset =
        PlaybackMarkerManager.resetPersistedMarkers(
            duration,
            savedPosition.element.toLong(),
        )
    if (shouldReset) {
        PlaybackMarkerManager.setMarker(
            this.applicationContext,
            mediaId,
            0.0,
        )
    } else {
        // A negative saved position is clamped to 0 so the seek always targets a valid offset.
        audioPlayer.seekTo(savedPosition.element.toLong().coerceAtLeast(0))
    }
    Unit
}
