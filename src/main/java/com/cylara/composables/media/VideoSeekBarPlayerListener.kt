/*
 * Mirrors Media3 player state into Compose state: the ready flag, the duration and whether
 * playback is running. The batched onEvents callback and the single-event callbacks write the same
 * states, so either path keeps them current.
 */
package com.cylara.composables.media

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class VideoSeekBarPlayerListener internal constructor(
    private val exoPlayer: ExoPlayer,
    private val duration: MutableLongState,
    private val isReady: MutableState<Boolean>,
    private val isNotPaused: MutableState<Boolean>,
) : Player.Listener {
    override fun onEvents(player: Player, events: Player.Events) {
        // Only the first matching branch runs. If one batch has both a state change and an
        // is-playing change, onIsPlayingChanged still updates isNotPaused.
        when {
            events.contains(Player.EVENT_PLAYBACK_STATE_CHANGED) -> {
                when (player.playbackState) {
                    Player.STATE_IDLE,
                    Player.STATE_BUFFERING,
                    Player.STATE_ENDED -> {
                        isReady.value = false
                    }

                    Player.STATE_READY -> {
                        // Duration is read only once the player is READY, when the media length is
                        // most likely known.
                        duration.longValue = exoPlayer.duration
                        isReady.value = true
                    }

                    else -> Unit
                }
            }

            events.contains(Player.EVENT_IS_PLAYING_CHANGED) -> {
                isNotPaused.value = player.isPlaying
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        isNotPaused.value = isPlaying
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE,
            Player.STATE_BUFFERING,
            Player.STATE_ENDED -> {
                isReady.value = false
            }

            Player.STATE_READY -> {
                duration.longValue = exoPlayer.duration
                isReady.value = true
            }

            else -> Unit
        }
    }
}
