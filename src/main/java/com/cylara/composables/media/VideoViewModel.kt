/*
 * Tracks playback for one short-form video and forwards volume and caption toggles to a session
 * manager. The play flag is kept both in a StateFlow and in the SavedStateHandle under
 * key.is_playing, so a recreated model starts from the last saved value instead of false. The
 * nested factory builds the model, supplying the video and session manager and deriving the
 * SavedStateHandle from the creation extras.
 */
package com.cylara.composables.media

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.cylara.model.structures.VideoInfo
import com.cylara.video.VideoPlayerAudioFocusFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class VideoViewModel internal constructor(
    private val videoInfo: VideoInfo.ShortForm,
    private val savedStateHandle: SavedStateHandle,
    private val verticalVideoSessionManager: VerticalVideoSessionManager
) : ViewModel() {
    data class PlayerState(val isPlaying: Boolean = false)

    companion object {
        class VideoViewModelFactory(
            private val videoInfo: VideoInfo.ShortForm,
            private val verticalVideoSessionManager: VerticalVideoSessionManager
        ) : ViewModelProvider.Factory {
            /**
             * Ignores modelClass and always returns a VideoViewModel cast to T.
             */
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T =
                VideoViewModel(videoInfo, extras.createSavedStateHandle(), verticalVideoSessionManager) as T
        }
    }

    /**
     * Falls back to not playing when nothing has been saved, as on first creation.
     */
    private val _playerState = MutableStateFlow(
        PlayerState(isPlaying = savedStateHandle.get<Boolean>("key.is_playing") ?: false)
    )
    val playerState: StateFlow<PlayerState> = _playerState

    /**
     * Mute and caption state are read from the session manager, not stored in this model.
     */
    val sessionState = verticalVideoSessionManager.sessionState

    /**
     * Stays null until a caller assigns it; this model only holds the reference.
     */
    var audioFocus: VideoPlayerAudioFocusFactory.AudioFocus? = null

    // Notify the video player screen of the default playing state. This is mainly used for
    // re-creating the video player screen when running into configuration changes
    fun setPlayerState(isPlaying: Boolean) {
        savedStateHandle["key.is_playing"] = isPlaying
        _playerState.update { playerState.value.copy(isPlaying = isPlaying) }
    }

    /**
     * The flipped value goes to saved state as well as to the flow, so a toggle survives
     * recreation the same way setPlayerState does.
     */
    fun togglePlayPause() {
        val isPlaying = !playerState.value.isPlaying
        savedStateHandle["key.is_playing"] = isPlaying
        _playerState.update { playerState.value.copy(isPlaying = isPlaying) }
    }

    fun toggleVolume() {
        // The new value is derived from the manager's current isMuted and then written through
        // updateSessionState; for example, a muted session becomes unmuted.
        val isMuted = !verticalVideoSessionManager.isMuted
        verticalVideoSessionManager.updateSessionState { state ->
            state.isMuted = isMuted
        }
    }

    fun toggleCaptions() {
        // Works the same way as toggleVolume: the manager's current enableCaptions is flipped and
        // written back through updateSessionState.
        val enableCaptions = !verticalVideoSessionManager.enableCaptions
        verticalVideoSessionManager.updateSessionState { state ->
            state.enableCaptions = enableCaptions
        }
    }
}
