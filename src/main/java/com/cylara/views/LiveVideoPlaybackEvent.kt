package com.cylara.views

/**
 * Event-bus events of the live video player. Play is posted when live playback starts, so other
 * players (docked audio, video overlay) stop.
 */
sealed class LiveVideoPlaybackEvent {
    object Play : LiveVideoPlaybackEvent()
}
