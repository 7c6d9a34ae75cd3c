/*
 * Shows one short-form clip of a vertical feed. It ties the player from rememberExoPlayer, keyed
 * by the clip id, to a VideoViewModel made for that clip. The view model's playerState is the one
 * source of play or pause: the AndroidView update block reads it on each recomposition and calls
 * play or pause. Selection changes, disposal, lifecycle pause and audio-focus loss each set that
 * state, and all but selection also pause the player at once. Session mute sets the volume, the
 * ended and error listeners handle repeat and error reporting, and isVisible shows or hides the
 * overlay, title and seek bar.
 */
package com.cylara.composables.media

import android.content.Context
import android.graphics.Color as AndroidColor
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Dimension
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.composables.R
import com.cylara.composables.TextStyles
import com.cylara.injection.AppModule
import com.cylara.model.structures.VideoInfo
import com.cylara.video.VideoPlayerAudioFocusFactory

// One clip of the vertical feed: the player surface, the fading overlay, the title and the seek bar.
@UnstableApi
@Composable
private fun VerticalVideoPlayer(
    form: VideoInfo.ShortForm,
    isSelected: Boolean,
    position: VideoPosition,
    isVisible: Boolean,
    onOverlayTap: () -> Unit,
    onNext: (VideoInfo.ShortForm) -> Unit,
    onPrevious: (VideoInfo.ShortForm) -> Unit,
    onShare: (VideoInfo.ShortForm) -> Unit,
    onShouldRepeat: () -> Boolean,
    onError: () -> Unit,
    modifier: Modifier = Modifier,
    analytics: ExoplayerAnalytics,
) {
    val context = LocalContext.current
    val eventsHandler = AppModule.eventTracker
    val manager = LocalVerticalVideoSessionManager.current
    // Keying by form.id gives each clip its own VideoViewModel within the same
    // ViewModelStoreOwner. Without the key, every clip in the feed would share one instance,
    // because they all ask for the same type.
    val viewModel: VideoViewModel = viewModel(
        key = form.id,
        factory = VideoViewModel.Companion.VideoViewModelFactory(
            form,
            manager,
        ),
    )
    val playerState by viewModel.playerState.collectAsState()
    val sessionState by viewModel.sessionState.collectAsState()

    // Runs again whenever the clip or its selection changes. Selecting sets the state to playing
    // and logs a clip start. Deselecting sets it to not playing, and the update block below then
    // pauses.
    LaunchedEffect(form.id, isSelected) {
        viewModel.setPlayerState(isSelected)
        if (isSelected) {
            analytics.trackClip()
        }
    }

    // Kept across recompositions and filled in when the player effect is disposed, then handed to
    // the overlay content.
    val playerWasPlaying = remember { mutableStateOf(false) }

    val exoPlayer = rememberExoPlayer(form.id)

    // Assigned on every composition, so analytics always holds the player currently in use for
    // this clip.
    analytics.exoplayer = exoPlayer

    DisposableEffect(exoPlayer) {
        onDispose {
            // isPlaying must be read before pause(). If the order were reversed, this would always
            // record false.
            playerWasPlaying.value = exoPlayer.isPlaying
            exoPlayer.pause()
            viewModel.setPlayerState(isPlaying = false)
        }
    }

    // Audio focus is created only once per view model, because the view model outlives
    // recompositions and later passes skip this branch. Losing focus pauses the player, logs a
    // pause and sets the state to not playing.
    if (viewModel.audioFocus == null) {
        val onAudioFocusChange = remember(exoPlayer, analytics, viewModel) {
            {
                exoPlayer.pause()
                analytics.trackPause()
                viewModel.setPlayerState(isPlaying = false)
            }
        }
        viewModel.audioFocus = VideoPlayerAudioFocusFactory.create(onAudioFocusChange)
    }

    // onPauseOrDispose runs when the lifecycle leaves the resumed state, when the keys change or
    // when the effect leaves composition. The isPlaying check keeps a pause from being logged for
    // a clip that was not playing.
    LifecycleResumeEffect(LocalLifecycleOwner.current.lifecycle, form) {
        onPauseOrDispose {
            if (exoPlayer.isPlaying) {
                analytics.trackPause()
                exoPlayer.pause()
                viewModel.setPlayerState(isPlaying = false)
            }
        }
    }

    // The listener is set on every recomposition, but remember hands back the same lambda until
    // analytics, onShouldRepeat or the player changes. Repeating seeks to 0, plays again and logs
    // the repeat as a new clip.
    exoPlayer.playerListener.setEndedListener(
        remember(analytics, onShouldRepeat, exoPlayer) {
            {
                analytics.trackClipEnd()
                if (onShouldRepeat()) {
                    exoPlayer.seekTo(0)
                    exoPlayer.play()
                    analytics.trackClip()
                }
                // Ends the lambda with Unit, so its value is Unit whichever branch ran.
                Unit
            }
        },
    )

    // Keyed on the muted flag, so the volume only changes when mute is toggled: 0.0 when muted and
    // 1.0 otherwise.
    LaunchedEffect(sessionState.isMuted()) {
        exoPlayer.volume = if (sessionState.isMuted()) {
            0.0f
        } else {
            1.0f
        }
    }

    // onError fires only when kidsModeEnabled is exactly false. If it is null or true, the error
    // is not reported.
    exoPlayer.playerListener.setErrorListener(
        remember(form, onError) {
            { _: PlaybackException ->
                if (form.kidsModeEnabled == false) {
                    onError()
                }
            }
        },
    )

    // The player view is kept per clip id. Its transport buttons are hidden and the built-in
    // controller is turned off, which leaves taps to the click listener set in update and seeking
    // to VideoSeekBar.
    val view = rememberVideoPlayerView(form.id) { playerView ->
        playerView.apply {
            setShowNextButton(false)
            setShowPreviousButton(false)
            setShowMultiWindowTimeBar(false)
            setShowVrButton(false)
            setShowSubtitleButton(false)
            setShowShuffleButton(false)
            setShowFastForwardButton(false)
            setShowRewindButton(false)
            // sets resize to Fill instead of fit
            setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
            controllerAutoShow = false
            hideController()
            useController = false
            player = exoPlayer
            contentDescription = form.title
            // Captions use fixed 14sp white text with a transparent background and window, a black
            // outline, and the bundled font.
            subtitleView?.apply {
                setFixedTextSize(Dimension.SP, 14.0f)
                setStyle(
                    CaptionStyleCompat(
                        AndroidColor.WHITE,
                        AndroidColor.TRANSPARENT,
                        AndroidColor.TRANSPARENT,
                        CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                        AndroidColor.BLACK,
                        ResourcesCompat.getFont(context, R.font.apercunico),
                    ),
                )
            }
        }
    }

    // The player sits in a centred 9:16 box. The overlay column is aligned to the bottom end on
    // top of it.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart, content = {
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .aspectRatio(9f / 16f),
            contentAlignment = Alignment.TopStart, content = {
                AndroidView(
                    factory = remember(view) {
                        { _: Context ->
                            view.apply {
                                // A View can have only one parent. Reusing the kept view without
                                // detaching it first would make the framework throw when
                                // AndroidView attaches it again.
                                parent?.let {
                                    (it as? ViewGroup)?.removeView(view)
                                }
                            }
                        }
                    },
                    update = { playerView: View ->
                        playerView.setOnClickListener {
                            // The listener is attached again on each update, so it always calls
                            // the latest onOverlayTap.
                            onOverlayTap()
                        }
                        if (playerState.isPlaying) {
                            // update runs again when playerState changes. For example, a
                            // deselection that sets isPlaying to false leads here to pause().
                            exoPlayer.play()
                        } else {
                            exoPlayer.pause()
                        }
                    },
                )
            },
        )
        Column(
            modifier = Modifier.align(Alignment.BottomEnd),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = {
                AnimatedVisibility(
                    visible = isVisible,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    // The overlay gets the shared playerWasPlaying holder and the current session
                    // and player states, and it fades in or out with isVisible.
                    VideoPlayerOverlayContent(
                        form,
                        exoPlayer,
                        position,
                        analytics,
                        viewModel,
                        eventsHandler,
                        onNext,
                        onPrevious,
                        onShare,
                        playerWasPlaying,
                        sessionState,
                        playerState,
                    )
                }
                Column(
                    modifier = Modifier.fillMaxWidth().background(
                        brush = Brush.verticalGradient(
                            colorStops = *arrayOf(
                                0f to Color.Transparent,
                                0.4f to Color.Black,
                                1f to Color.Black,
                            ),
                        ),
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Only the title is hidden. The gradient column stays, so the seek bar always
                    // sits on black. The gradient starts transparent and is fully black 40% of the
                    // way down.
                    if (isVisible) {
                        Text(
                            text = form.title ?: "",
                            modifier = Modifier
                                .padding(top = 40.dp, bottom = 12.dp)
                                .padding(horizontal = 20.dp),
                            style = TextStyles.videoLabel(),
                        )
                    }
                    // The seek bar takes the visibility flag itself. Its seek callbacks are
                    // remembered per analytics instance, so they stay stable across
                    // recompositions.
                    VideoSeekBar(
                        player = exoPlayer,
                        playing = playerState.isPlaying,
                        onStartSeek = remember(analytics) { { analytics.trackStartSeek() } },
                        onSeek = remember(analytics) { { analytics.trackSeek() } },
                        visible = isVisible,
                    )

                }
            },
        )
    })
}
