/*
 * Holds the state of a vertical video playlist screen and turns user actions into events.
 * setVideoPlaylist converts Video items into short-form entries, giving each a preroll site
 * section chosen by layout size, picks a clamped selected index and resets any error. The error
 * and onboarding calls then change that same StateFlow by copying its current value. Actions are
 * launched in viewModelScope and split by type: VideoEnded and SkipTo go to the videoEvent shared
 * flow, and everything else goes to the buffered events channel. The onboarding flag is persisted
 * in shared preferences, so a new instance starts with it.
 */
package com.cylara.composables.media

import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.R
import com.cylara.analytics.VideoExperience
import com.cylara.injection.AppModule
import com.cylara.model.structures.Video
import com.cylara.model.structures.VideoInfo
import com.cylara.model.structures.toShortForm
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class VerticalVideoViewModel : ViewModel() {
    companion object {
        /**
         * Initial state before any playlist is set: no videos, a selected index of -1 and no
         * error.
         */
        private val EMPTY = ViewState(emptyList(), -1, "", false)
    }

    /**
     * The [ViewState] holds the state of the video playlist screen.
     */
    data class ViewState(
        val playlist: List<VideoInfo.ShortForm>,
        val selectedVideo: Int,
        val errorVideoId: String,
        val didShowOnboarding: Boolean
    ) {
        /**
         * [hasError] is used to show an error page on top of the current [selectedVideo].
         */
        val hasError: Boolean
            get() = errorVideoId.isNotEmpty()
    }

    private val _viewState = MutableStateFlow(EMPTY)
    val viewState = _viewState.asStateFlow()

    /**
     * Sets the [VideoInfo.ShortForm] list and configures the current video.
     * If the [videos] list only has a single video, ignore any [position] that is passed in.
     * @param position the position to select in the [videos] list.
     * @param videos the list of [VideoInfo.ShortForm] to set as the playlist.
     * @param didShowOnboarding [Boolean] is set to `true` if the onboarding alert has already been
     * shown on the device.
     */
    fun setVideoPlaylist(
        position: Int,
        videos: List<Video>,
        didShowOnboarding: Boolean = AppModule.sharedPreferences.getBoolean(
            AppModule.resources.getString(R.string.pref_key_vertical_video_onboarding),
            false
        )
    ) {
        // Each video keeps its list index and is tagged with the vertical experience, and the site
        // section is looked up again for every item.
        val playlist = videos.mapIndexed { index, video ->
            val siteSection = runCatching {
                AppModule.modelStore.appConfig.videoPreroll?.run {
                    if (isLargeLayout) siteSectionTablet else siteSectionPhone
                }
            }.getOrNull()
            video.toShortForm(siteSection, index, VideoExperience.VERTICAL)
        }
        // Worked example: three videos with position 5 select index 2, and one video selects 0
        // whatever position says. An empty list clamps any position of -1 or more to -1, the same
        // index EMPTY uses.
        val selectedVideo = when (videos.size) {
            1 -> 0
            else -> position.coerceAtMost(videos.lastIndex)
        }
        // Replacing the list also clears errorVideoId, so an error from an earlier playlist is not
        // shown over the new one.
        _viewState.update {
            viewState.value.copy(
                playlist = playlist,
                selectedVideo = selectedVideo,
                errorVideoId = "",
                didShowOnboarding = didShowOnboarding
            )
        }
    }

    /**
     * Read from resources once, the first time setVideoPlaylist needs it.
     */
    private val isLargeLayout by lazy {
        AppModule.resources.getBoolean(R.bool.isLargeLayout)
    }

    /**
     * Returns a flow of Video View Model Events
     */
    private val _events: Channel<VerticalVideoEvent> =
        Channel(Channel.BUFFERED, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * The channel buffers events and drops the oldest when it is full, so send never suspends. As
     * a receive flow, each event reaches only one collector.
     */
    val events = _events.receiveAsFlow()

    /**
     * This flow has no replay and no buffer: emit waits for its current subscribers, and an event
     * emitted while there are none is lost, unlike events sent to the channel above.
     */
    private val _videoEvent = MutableSharedFlow<VerticalVideoEvent>()
    val videoEvent: SharedFlow<VerticalVideoEvent> = _videoEvent.asSharedFlow()

    /**
     * Sending runs in viewModelScope, so events sent after the model is cleared are not delivered.
     */
    private fun sendEvent(event: VerticalVideoEvent) {
        viewModelScope.launch {
            when (event) {
                is VerticalVideoEvent.VideoEnded, is VerticalVideoEvent.SkipTo -> _videoEvent.emit(event)
                else -> _events.send(event)
            }
        }
    }

    /**
     * @see VerticalVideoViewModel.setVideoPlaylist
     */
    fun onDismissOnboarding() {
        // mark the onboarding as shown so it is never shown again
        AppModule.sharedPreferences.edit {
            // Writes the same key that setVideoPlaylist reads as its default for
            // didShowOnboarding.
            putBoolean(
                AppModule.resources.getString(R.string.pref_key_vertical_video_onboarding),
                true
            )
        }
        // Updates the live state too, because the preference is only read when a playlist is set.
        _viewState.update { viewState.value.copy(didShowOnboarding = true) }
    }

    fun onStartVideoPlayer() {
        sendEvent(VerticalVideoEvent.Start)
    }

    fun onCloseVideoPlayer() {
        sendEvent(VerticalVideoEvent.Close)
    }

    fun onShareVideo(videoInfo: VideoInfo.ShortForm) {
        sendEvent(VerticalVideoEvent.Share(videoInfo))
    }

    fun onReadArticle(videoInfo: VideoInfo.ShortForm) {
        sendEvent(VerticalVideoEvent.ReadArticle(videoInfo))
    }

    /**
     * Sets the id that makes hasError true for the current state. A later setVideoPlaylist or
     * clearErrorVideo removes it.
     */
    fun setErrorVideo(id: String) = _viewState.update { viewState.value.copy(errorVideoId = id) }

    fun clearErrorVideo() = _viewState.update { viewState.value.copy(errorVideoId = "") }

    /**
     * A clip ended: the player moves on to the next clip, and the last clip (or a single one)
     * repeats instead, so the answer is whether to repeat.
     */
    fun onVideoEnded(position: VideoPosition): Boolean {
        if (position == VideoPosition.END || position == VideoPosition.SINGLE) return true
        sendEvent(VerticalVideoEvent.VideoEnded)
        return false
    }

    /**
     * This event is routed to videoEvent rather than to events; see sendEvent.
     */
    fun onSkipTo(direction: Int) {
        sendEvent(VerticalVideoEvent.SkipTo(direction))
    }
}
