/*
 * Builds the Compose parts of a vertical short-form video player: a fading seek-bar overlay bound
 * to an ExoPlayer, the time-and-slider row it draws, a container that forwards to
 * VerticalVideoPlayer, and previews. VideoSeekBar listens to the player for readiness and play
 * state, polls currentPosition into Compose state while playback runs, and passes the resulting
 * fraction to VideoPlayerSeekbar. Slider drags flow back as seekTo calls. Private helpers set the
 * player's item, report URL errors, handle taps and pause the player when the lifecycle pauses.
 */
package com.cylara.composables.media

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.injection.AppModule
import com.cylara.model.structures.VideoInfo
import com.cylara.video.NBCExoPlayer
import kotlinx.coroutines.delay

/**
 * A static composition local whose default is null, so readers get null unless an ancestor
 * provides a module; changing a provided value recomposes the whole subtree under the provider.
 */
val LocalAppModule = staticCompositionLocalOf<AppModule?> { null }

private fun configureVideoUrl(
    player: NBCExoPlayer,
    form: VideoInfo.ShortForm,
    videoUrl: String?
) {
 // videoUrl must be non-null, because !! throws NullPointerException before configureVideoItem
 // runs; form supplies only the subtitle URL here.
 player.configureVideoItem(videoUrl!!, form.srtUrl)
}

private fun reportVideoUrlError(context: Context, e: Throwable?) {
    // The toast is shown first, so the user sees it even when the report below throws.
    Toast.makeText(context, "Error getting video url", Toast.LENGTH_LONG).show()
    val crashManager = AppModule.crashManager
    // e must be non-null, because !! throws and the nonfatal report is skipped; the report is
    // tagged "playVideo".
    crashManager.reportNonfatal(e!!, "playVideo")
}

private fun onPlayerTapped(
    onPlayClicked: () -> Unit,
    player: NBCExoPlayer,
    state: State<VideoViewModel.PlayerState>,
    view: View
) {
    // The callback and play() run only while the state already reports isPlaying; in any other
    // state a tap does nothing.
    if (state.value.isPlaying) {
        onPlayClicked()
        player.play()
    }
}

private fun LifecycleResumePauseEffectScope.pauseOrDisposeResult(
    player: NBCExoPlayer,
    analytics: ExoplayerAnalytics?,
    model: VideoViewModel
): LifecyclePauseOrDisposeEffectResult = onPauseOrDispose {
    // onPauseOrDispose runs this block both when the lifecycle pauses and when the effect leaves
    // composition, so the player is paused in either case; the result must be the last value of
    // the resume block.
    player.pause()
}

/**
 * Returns a setter lambda that writes its Boolean argument into the given state, which triggers
 * recomposition of its readers.
 */
private fun VerticalVideoPlayerControlsLambdaUpdate(state: MutableState<Boolean>): (Boolean) -> Unit = { state.value = it }

/**
 * Video seek bar overlay
 *
 * @param exoPlayer The ExoPlayer instance to control
 * @param notPaused Whether playback is expected to be running
 * @param visible Whether the controls are visible
 * @param onStartSeek Callback passed on to the seekbar's start-seek callback
 * @param onSeek Callback after the player was seeked
 * @param modifier Modifier for the control container
 */
@Composable
fun VideoSeekBar(
    exoPlayer: ExoPlayer,
    notPaused : Boolean,
    visible: Boolean,
    onStartSeek: () -> Unit,
    onSeek: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // True while the user drags the thumb; it is one of the polling effect's keys, so dragging
    // stops position polling.
    var userIsSeeking by remember { mutableStateOf(false) }
    var current by remember { mutableLongStateOf(0L) }
    var sliderPosition by remember { mutableFloatStateOf(0f) }
    // ExoPlayer reports an unknown duration as a negative value, so it is clamped to 0 until
    // STATE_READY supplies the real one.
    var duration by remember { mutableLongStateOf(exoPlayer.duration.coerceAtLeast(0)) }
    var isReady by remember { mutableStateOf(false) }
    // remember has no key, so only the first notPaused value seeds this; after that only
    // onIsPlayingChanged updates it.
    var isNotPaused by remember { mutableStateOf(notPaused) }

    // Playback should run but the player is not playing: let position updates start
    if (isNotPaused && !exoPlayer.isPlaying) {
        // This write happens during composition. The shown code only ever sets isReady to true and
        // never clears it.
        isReady = true
    }

    // Set up player event listener
    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    isReady = true
                    // The duration is refreshed on every STATE_READY, so a length that becomes
                    // known only after buffering is picked up.
                    duration = exoPlayer.duration.coerceAtLeast(0)
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                isNotPaused = isPlaying
            }
        }
        exoPlayer.addListener(listener)

        // The listener is removed on dispose or when a new exoPlayer key restarts the effect, so a
        // replaced player keeps no stale listener.
        onDispose { exoPlayer.removeListener(listener) }
    }


    // Update current position periodically - only when playing, ready and not seeking
    LaunchedEffect(isReady, isNotPaused, userIsSeeking) {
        if (isReady && isNotPaused && !userIsSeeking) {
            // The loop ends only when the effect is cancelled, either because a key changes or
            // because the composable leaves; cancellation takes effect at delay().
            while (true) {
                val currentPosition = exoPlayer.currentPosition
                // Only update when the position changed
                if (currentPosition != current) {
                    current = currentPosition
                    // The fraction is position divided by duration, clamped to 0..1. For example,
                    // 30000 ms of 60000 ms gives 0.5.
                    sliderPosition =
                        (currentPosition.toFloat() / duration).coerceIn(0f, 1f)
                }
                // Wait until the next 200 ms step, but at least 100 ms
                val updateInterval = (current / 200 + 1) * 200
                // At current=1250, updateInterval=(6+1)*200=1400 and the delay is 150 ms. At
                // current=1390 the gap is 10 ms, so it is raised to 100 ms.
                val delayTime = (updateInterval - current).coerceAtLeast(100)
                delay(delayTime)
            }
        }
    }

    // Overlay controls
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // Everything below sits inside AnimatedVisibility, so it fades in and out with visible;
        // the polling above keeps running while it is hidden.
        Box(
            modifier = modifier
                .fillMaxWidth()
                .background(color = Color.Black.copy(alpha = 0.54f))
        ) {
            // Each drag step sets userIsSeeking and moves the thumb, and the label shows
            // sliderPosition*duration, so the time follows the thumb. When the drag finishes,
            // userIsSeeking is cleared, the key change restarts polling, and the onStartSeek
            // callback is invoked.
            Column(
                modifier = Modifier
                    .padding(10.dp)
                    .fillMaxWidth()
            ) {
                // Time indicators and slider
                VideoPlayerSeekbar(
                    duration = duration,
                    currentPosition = (sliderPosition * duration).toLong(),
                    onValueChange = {
                        userIsSeeking = true
                        sliderPosition = it
                    },
                    onStartSeek = {
                        userIsSeeking = false
                        onStartSeek()
                    },
                    progress = sliderPosition,
                    onSeek = { position ->
                        exoPlayer.seekTo(position)
                        onSeek()
                    }
                )
            }
        }
    }
}

@Composable
@Suppress("unused")
fun VerticalVideoPlayerContainer(
    form: VideoInfo.ShortForm,
    isActive: Boolean,
    isVisible: Boolean,
    position: VideoPosition,
    isMuted : Boolean,
    onPlayClicked: () -> Unit,
    onPositionChanged : (Long) -> Unit,
    onProgressChanged: (Float) -> Unit,
    onFullscreen: (Boolean) -> Unit,
    onRetry: () -> Unit,
    analytics: ExoplayerAnalytics? = null,
    isFullscreen : Boolean,
    modifier: Modifier = Modifier,
){
 // The caller's modifier goes on the wrapping Box, and onClose is supplied as a no-op.
 Box(modifier = modifier) {
  VerticalVideoPlayer(
   form = form,
   isActive = isActive,
   position = position,
   isVisible = isVisible,
   onPlayClicked = onPlayClicked,
   onPositionChange = onPositionChanged,
   onProgressChange = onProgressChanged,
   onFullscreen = onFullscreen,
   onClose = {},
   onRetry = onRetry,
   analytics = analytics,
  )
 }
}

@Composable
fun VerticalVideoPlayer(
    form: VideoInfo.ShortForm,
    isActive: Boolean,
    position : VideoPosition,
    isVisible: Boolean,
    onPlayClicked: () -> Unit,
    onPositionChange : (Long) -> Unit,
    onProgressChange: (Float) -> Unit,
    onFullscreen : (Boolean) -> Unit,
    onClose: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    analytics: ExoplayerAnalytics? = null,
) {
}

@Preview
@Composable
private fun VerticalVideoPlayerPreview(
    form: VideoInfo.ShortForm = VideoInfo.ShortForm(title = "Test Title",
        feedTitle = "Test Feed Title",
        videoId = "Test Thumbnail Url",
        videoUrl = "Test Thumbnail Url"),
    modifier: Modifier = Modifier
) {
    // Shows the controls and a seek bar with fixed values, and all callbacks are empty. A progress
    // of 0.7 matches 42000 of 60000 ms, so the labels read 00:42 and 01:00.
    Box(modifier = Modifier.fillMaxSize().background(color = Color(0xFF222222))) {
        Column (modifier = Modifier.width(200.dp).align(alignment = Alignment.Center)){
            VerticalVideoPlayerControls(
                form,
                true,
                true,
                false,
                VideoPosition.INLINE,
                {},
                {},
                {},
                {},
                {},
                {},
                modifier.width(120.dp)
            )

            VideoPlayerSeekbar(
                duration = 60_000L,
                currentPosition = 42_000L,
                onSeek = {},
                onStartSeek = {},
                onValueChange = {},
                progress = 0.7f,
            )
        }
    }
}

@Composable
@Suppress("unused")
fun VerticalVideoPlayerPreviewOnly(
    form: VideoInfo.ShortForm = VideoInfo.ShortForm(title = "Test Title",
        feedTitle = "Test Feed Title",
        videoId = "Test Thumbnail Url",
        videoUrl = "Test Thumbnail Url"),
    modifier: Modifier = Modifier
) {
    // Holds the column's measured pixel size, which onGloballyPositioned updates after each
    // layout.
    var size by remember { mutableStateOf(IntSize.Zero) }

    Box(modifier = Modifier.fillMaxSize().background(color = Color(0xFF222222))) {
        Column(modifier = Modifier.width(200.dp).align(alignment = Alignment.Center).background(color = Color.White).padding(horizontal = 10.dp)
            .onGloballyPositioned { coordinates -> size = coordinates.size },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Bottom
        ) {
            // The title is nullable, and orEmpty() shows an empty label when it is null. The
            // modifier parameter is applied here rather than to the outer Box.
            Text(
                text = form.title.orEmpty(),
                modifier = modifier.width(180.dp)
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideoPlayerSeekbar(
    duration: Long,
    currentPosition: Long,
    onValueChange: (Float) -> Unit,
    onStartSeek: () -> Unit,
    progress: Float,
    onSeek: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // Lays out the elapsed label, a slider that takes the remaining width through weight(1f), and
    // the total label, all spaced 10 dp apart.
    Row(modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically)
    {
        // Time labels are hidden from accessibility services
        Text(
            text = DateUtils.formatElapsedTime(currentPosition / 1000),
            color = Color.White,
            modifier = Modifier.clearAndSetSemantics { }
        )

        // Seek bar slider
        val interactionSource = remember { MutableInteractionSource() }

        // Every drag step reports both the raw fraction and a millisecond seek target. For
        // example, 0.7 of 60000 ms seeks to 42000. onValueChangeFinished fires once when the drag
        // ends.
        Slider(
            value = progress,
            onValueChange = {
                onValueChange(it)
                onSeek((it * duration).toLong())
            },
            onValueChangeFinished = {onStartSeek()},
            valueRange = 0f..1f,
            colors = SliderDefaults.colors(
                    thumbColor = Color(0xFFFF4800),
                    activeTrackColor = Color(0xFFFF4800),
                    inactiveTrackColor = Color.Gray
            ),
            thumb = {
                SliderDefaults.Thumb(
                    interactionSource = interactionSource,
                    thumbSize = DpSize(25.dp, 25.dp),
                    colors = SliderDefaults.colors(
                        thumbColor = Color(0xFFFF4800),
                        activeTrackColor = Color(0xFFFF4800),
                        inactiveTrackColor = Color.Gray
                    )
                )
            },

            track = { sliderState ->
                SliderDefaults.Track(
                    sliderState = sliderState,
                    colors = SliderDefaults.colors(
                        thumbColor = Color(0xFFFF4800),
                        activeTrackColor = Color(0xFFFF4800),
                        inactiveTrackColor = Color.Gray
                    )
                )
            },
            modifier = Modifier.weight(1f)
        )

        // formatElapsedTime takes whole seconds, so the milliseconds are divided by 1000 and any
        // remainder is dropped; 60000 ms shows as 01:00.
        Text(
            text = DateUtils.formatElapsedTime(duration / 1000),
            color = Color.White,
            modifier = Modifier.clearAndSetSemantics { }
        )
    }
}
