package com.cylara.composables.media

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.model.structures.VideoInfo
import com.cylara.video.NBCExoPlayer

/**
 * The clip's overlay: captions (while the session has them on) above the control column. Play and
 * pause go through the clip's view model (the player follows its state) and are tracked; volume
 * and captions change the shared session and are tracked; skips go to the previous or next clip.
 * playerWasPlaying is cleared once the user pauses, so a clip the user paused is not resumed.
 */
@Composable
internal fun VideoPlayerOverlayContent(
    form: VideoInfo.ShortForm,
    exoPlayer: NBCExoPlayer,
    position: VideoPosition,
    analytics: ExoplayerAnalytics,
    viewModel: VideoViewModel,
    eventsHandler: AnalyticsEventTracker,
    onNext: (VideoInfo.ShortForm) -> Unit,
    onPrevious: (VideoInfo.ShortForm) -> Unit,
    onShare: (VideoInfo.ShortForm) -> Unit,
    playerWasPlaying: MutableState<Boolean>,
    sessionState: SessionState,
    playerState: VideoViewModel.PlayerState,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Captions(videoInfo = form, exoPlayer = exoPlayer, enabled = sessionState.enableCaptions)
        VerticalVideoPlayerControls(
            form = form,
            isPlaying = playerState.isPlaying,
            isMuted = sessionState.isMuted,
            captionsEnabled = sessionState.enableCaptions,
            position = position,
            onPlayPauseClick = { play ->
                if (play) analytics.trackPlay() else analytics.trackPause()
                if (!play) playerWasPlaying.value = false
                viewModel.togglePlayPause()
            },
            onVolumeClick = { mute ->
                eventsHandler.trackVerticalVideoVolumeClick(form.id, mute)
                viewModel.toggleVolume()
            },
            onFullscreenClick = { },
            onCaptionsToggle = {
                eventsHandler.trackVerticalVideoClosedCaptionsClick(form.id)
                viewModel.toggleCaptions()
            },
            onSettingsClick = { },
            onSkip = { direction -> if (direction > 0) onNext(form) else onPrevious(form) },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
