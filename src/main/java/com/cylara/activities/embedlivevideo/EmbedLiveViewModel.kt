package com.cylara.activities.embedlivevideo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.cylara.adapters.component.EmbedLiveVideoConfig
import com.cylara.injection.AppModule
import com.cylara.model.modules.LiveVideoModule
import com.cylara.model.modules.Module
import com.cylara.model.structures.LiveVideo
import com.cylara.model.structures.VideoInfo
import com.cylara.model.structures.toLinear
import com.cylara.video.StreamSentryClient
import com.calrara.streamsentrycore.auth.SSAuthManager
import com.calrara.streamsentrycore.model.MVPD
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Suspends until a session exists: resumes when already authenticated, or after a temp pass starts
 * when not. The isActive checks skip resuming a continuation that was cancelled meanwhile.
 */
internal suspend fun awaitStreamSentryAuthentication() {
    suspendCancellableCoroutine<Unit> { cont ->
        StreamSentryClient.checkAuthenticationStatus(object : SSAuthManager.CheckAuthenticationStatusCallback {
            override fun onAuthenticated(mvpd: MVPD) {
                if (cont.isActive) cont.resume(Unit)
            }

            override fun onNotAuthenticated(errorCode: String) {
                StreamSentryClient.startTempPass {
                    if (cont.isActive) cont.resume(Unit)
                }
            }
        })
    }
}

/**
 * With no page pid, stop only if something is playing; otherwise stop whenever the playing pid
 * differs.
 */
internal fun shouldStopLiveEmbed(pagePid: String?, currentPid: String?): Boolean = when {
    pagePid == null -> {
        currentPid != null
    }

    else -> {
        pagePid != currentPid
    }
}


// Keeps every non-live module and only the first live video module that is supported.
internal inline fun filterSupportedLiveVideoModules(
    modules: List<Module>,
    isSupported: (videoPid: String?) -> Boolean
) : List<Module> {
    // Set once the first supported live module is kept; later live modules are then dropped
    // without calling isSupported.
    var isLive = false
    return modules.filter { module ->
        if (module !is LiveVideoModule) true
        else if (isLive) false
        else isSupported(module.item?.id).also { isLive = it }
    }

}

/**
 * Activity-wide state of the live embed: display mode, playing mode, volume and the live video.
 * Each change is published to both state (observed by the activity's embed handler) and uiState.
 */
class EmbedLiveViewModel : ViewModel() {

    private val _state = MutableLiveData(EmbedVideoState())
    val state: LiveData<EmbedVideoState> = _state
    private val _uiState = MutableStateFlow(EmbedVideoState())
    val uiState: StateFlow<EmbedVideoState> = _uiState

    private var pendingVideo: Job? = null

    var isAutoPlay = false
        private set

    val currentDisplayMode: VideoDisplayMode get() = _uiState.value.displayMode
    val currentPlayingMode: PlayingMode get() = _uiState.value.playingMode
    val currentPid: String? get() = _uiState.value.liveVideo?.id

    private fun emit(state: EmbedVideoState) {
        _uiState.value = state
        _state.value = state
    }

    private fun display(mode: VideoDisplayMode) =
        emit(_uiState.value.copy(action = Action.DISPLAY, displayMode = mode))

    fun setLiveVideoOptionsFrom(config: EmbedLiveVideoConfig) {
        isAutoPlay = config.shouldAutoPlay
        _uiState.value = _uiState.value.copy(liveVideo = config.liveVideo)
    }

    /** Starts the video muted in the tile. */
    fun startAutoPlay() {
        emit(
            _uiState.value.copy(
                action = Action.START,
                displayMode = VideoDisplayMode.EMBED,
                volumeState = VolumeState.MUTED,
                playingMode = PlayingMode.AUTO_PLAY
            )
        )
    }

    /** Plays the config's video in fullscreen only, without an inline embed to return to. */
    fun playFullscreen(config: EmbedLiveVideoConfig) {
        setLiveVideoOptionsFrom(config)
        _uiState.value = _uiState.value.copy(playingMode = PlayingMode.FULLSCREEN_ONLY)
        setFullscreenMode()
    }

    /**
     * Once a session exists, loads the item with this pid and plays its live video in
     * fullscreen; when none is found, onNotFound runs instead.
     */
    fun openLiveVideoByPid(pid: String, onNotFound: () -> Unit) {
        pendingVideo?.cancel()
        pendingVideo = viewModelScope.launch {
            awaitStreamSentryAuthentication()
            val video = loadLiveVideo(pid)
            if (video == null) onNotFound() else playFullscreen(EmbedLiveVideoConfig(false, video))
        }
    }

    private suspend fun loadLiveVideo(pid: String): VideoInfo.Linear? =
        suspendCancellableCoroutine { cont ->
            val subscription = AppModule.apiManager.loadItem(pid).subscribe({ response ->
                val live = response.items?.filterIsInstance<LiveVideo>()?.firstOrNull()
                if (cont.isActive) cont.resume(live?.toLinear())
            }, {
                if (cont.isActive) cont.resume(null)
            })
            cont.invokeOnCancellation { subscription.unsubscribe() }
        }

    fun setEmbedMode() = display(VideoDisplayMode.EMBED)

    fun setPipMode() = display(VideoDisplayMode.PIP)

    fun setFullscreenMode() {
        if (currentPlayingMode == PlayingMode.UNDETERMINED) {
            _uiState.value = _uiState.value.copy(playingMode = PlayingMode.FULLSCREEN_ONLY)
        }
        display(VideoDisplayMode.FULLSCREEN)
    }

    fun setWithError() = emit(_uiState.value.copy(action = Action.ERROR, displayMode = VideoDisplayMode.ERROR))

    /** A tap on the embedded player opens it in fullscreen. */
    fun onEventReceived() = setFullscreenMode()

    fun toggleVideoAudio() {
        val volume = _uiState.value.volumeState
        emit(
            _uiState.value.copy(
                action = Action.DISPLAY,
                volumeState = if (volume == VolumeState.MUTED) VolumeState.UNMUTED else VolumeState.MUTED
            )
        )
    }

    /** Loads the current video again, in the current display mode. */
    fun restartVideo() = emit(_uiState.value.copy(action = Action.START))

    /** Re-applies the current modes; a video not started yet shows its tease. */
    fun syncLiveEmbedToDisplayAndPlayingMode() {
        if (currentPlayingMode == PlayingMode.UNDETERMINED) display(VideoDisplayMode.TEASE)
        else display(currentDisplayMode)
    }

    /**
     * Leaving system picture in picture re-applies the current state; when the activity is no
     * longer shown (the PiP window was closed) the video is stopped.
     */
    fun exitSystemPip(activityPaused: Boolean) {
        if (activityPaused) resetToInitialState() else display(currentDisplayMode)
    }

    /** Stops the video and shows the tease again; the live video options are kept. */
    fun resetToInitialState() {
        val liveVideo = _uiState.value.liveVideo
        emit(EmbedVideoState(action = Action.STOP, liveVideo = liveVideo))
        emit(EmbedVideoState(liveVideo = liveVideo))
    }

    fun stopAndCancelPendingVideo() {
        pendingVideo?.cancel()
        pendingVideo = null
        resetToInitialState()
    }

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { EmbedLiveViewModel() }
        }
    }
}
