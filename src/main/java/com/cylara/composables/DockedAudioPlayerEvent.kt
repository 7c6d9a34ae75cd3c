/*
 * Closed set of singleton events for the docked audio player, so a when over them can be
 * exhaustive. It is internal, so only this module sees it.
 */
package com.cylara.composables

sealed interface DockedAudioPlayerEvent {
    object Play : DockedAudioPlayerEvent
    object Pause : DockedAudioPlayerEvent
    object Stop : DockedAudioPlayerEvent
    object Rewind : DockedAudioPlayerEvent
    object Select : DockedAudioPlayerEvent
    object SeekToEnd : DockedAudioPlayerEvent
    object Retry : DockedAudioPlayerEvent
    object Cast : DockedAudioPlayerEvent
    object Close : DockedAudioPlayerEvent
}
