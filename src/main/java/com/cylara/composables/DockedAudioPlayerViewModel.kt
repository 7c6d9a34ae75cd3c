/*
 * Holds the docked audio player's UI state: playback state, duration and position as LiveData,
 * metadata and autoplay as Compose state, and a cast-connection flag. Callers push updates through
 * the update and change methods, and the LiveData ones go through postValue. updateState turns
 * numeric playback codes into DockedAudioPlayerState values and posts only changes.
 */
package com.cylara.composables

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cylara.chromecast.CastManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DockedAudioPlayerViewModel : ViewModel(), KoinComponent {

    private val castManager by inject<CastManager>()

    private val _playerState = MutableLiveData<DockedAudioPlayerState?>(DockedAudioPlayerState.NOT_INITIALIZED)
    val playerState: LiveData<DockedAudioPlayerState?> = _playerState

    var metadata by mutableStateOf<DockedAudioPlayerMetadata?>(null)
        private set

    /**
     * Seeded once from the cast manager; later changes arrive only through changeCastState.
     */
    private val _isCastConnected = MutableLiveData<Boolean?>(castManager.isConnected)
    private val isCastConnected: LiveData<Boolean?> = _isCastConnected

    fun isCastSupported() = castManager.isCastSupported

    fun isCastConnected() = isCastConnected

    var autoplay by mutableStateOf(true)
        private set

    /**
     * Plain property, not observable, so changing it does not trigger recomposition.
     */
    var guideId: String? = null

    fun updateAutoplay(value: Boolean) {
        autoplay = value
    }

    fun updateMetadata(metadata: DockedAudioPlayerMetadata?) {
        this.metadata = metadata
    }

    fun updateState(state: Int) {
        // Maps the player's numeric playback state codes to the docked player state.
        val newState = when (state) {
            // For example, code 2 gives PAUSED, while codes 4 and 5 fall to null and emit nothing.
            0, 1 -> DockedAudioPlayerState.STOPPED
            2 -> DockedAudioPlayerState.PAUSED
            3 -> DockedAudioPlayerState.PLAYING
            6, 8 -> DockedAudioPlayerState.LOADING
            7 -> DockedAudioPlayerState.RETRY
            else -> null
        }

        // A stopped update must not overwrite the closed state.
        val currentState = playerState.value
        if (newState == DockedAudioPlayerState.STOPPED && currentState == DockedAudioPlayerState.CLOSED) {
            return
        }
        // A repeated code such as 3 then 3 posts PLAYING only when the current value differs.
        newState?.takeUnless { it == currentState }?.let { emitState(it) }
    }

    fun close() {
        // After this, STOPPED codes are ignored, but PLAYING, PAUSED, LOADING or RETRY still
        // replace CLOSED.
        emitState(DockedAudioPlayerState.CLOSED)
    }

    fun changeCastState(state: Boolean) {
        _isCastConnected.postValue(state)
    }

    internal fun emitState(state: DockedAudioPlayerState) {
        // postValue works from any thread; observers get the value on the main thread, and only
        // the last of several quick posts is delivered.
        _playerState.postValue(state)
    }

    private val _durationMs = MutableLiveData(0L)
    val durationMs: LiveData<Long> = _durationMs

    fun updateDuration(ms: Long) {
        // Negative input is clamped, so -1 becomes 0.
        _durationMs.postValue(ms.coerceAtLeast(0L))
    }

    private val _positionMs = MutableLiveData(0L)
    val positionMs: LiveData<Long> = _positionMs

    fun updatePosition(ms: Long) {
        // Clamped the same way as the duration.
        _positionMs.postValue(ms.coerceAtLeast(0L))
    }

    companion object
}
