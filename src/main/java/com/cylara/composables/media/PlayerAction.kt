/*
 * Sealed set of player commands covering audio focus, play or pause state, volume and captions, so
 * a when over it can be exhaustive without an else branch.
 */
package com.cylara.composables.media

import com.cylara.video.VideoPlayerAudioFocusFactory

sealed interface PlayerAction {

    data object  RequestAudioFocus : PlayerAction

    data object ClearAudioFocus : PlayerAction

    data object  AbandonAudioFocus : PlayerAction

    data class SetAudioFocus(val focus: VideoPlayerAudioFocusFactory.AudioFocus) : PlayerAction

    data class SetPLayerPlayPauseState(val isPlaying : Boolean? = null  ) : PlayerAction

    data object ToggleVolume : PlayerAction

    data object ToggleCaptions : PlayerAction
}
