/*
 * Builds the pieces of a portrait video player and its error overlay for Compose screens.
 * rememberExoPlayer and rememberVideoPlayerView each cache their object in composition under a
 * caller-supplied key, so both are rebuilt only when that key changes. The player can take a fixed
 * buffer size from a feature flag. The view applies fixed display defaults and then hands the
 * inner player view to a caller callback. PlaybackErrorDialog shows a message with a Reload
 * button, and a preview composable measures a box around VerticalVideoPlayerPreview.
 */
package com.cylara.composables.media

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.cylara.composables.PrimaryButton
import com.cylara.composables.TextStyles
import com.cylara.databinding.VerticalVideoPlayerBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.instrumentation.enabledAndLogAndValue
import com.cylara.model.structures.VideoInfo
import com.cylara.video.NBCExoPlayer
import com.cylara.video.NBCPlayerView

@Composable
internal fun rememberExoPlayer(key: Any): NBCExoPlayer {
    val context = LocalContext.current
    // Recompositions get the same wrapped player back, and a new player is built only when key
    // changes.
    return remember(key) {
        val builder = ExoPlayer.Builder(context)

        // Features.vodBufferMsDebug == -1 means "use default". Any other number overrides
        // both minBufferMs and maxBufferMs.
        val bufferMs = ConfigManager.enabledAndLogAndValue(Features.vodBufferMsDebug, -1)
        // With a flag value of 5000, for example, the loader aims to keep exactly 5000 ms
        // buffered. With both playback thresholds at 0, playback may start or resume as soon as
        // any media is loaded.
        if (bufferMs != -1) {
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    /* minBufferMs = */ bufferMs,
                    /* maxBufferMs = */ bufferMs,
                    /* bufferForPlaybackMs = */ 0,
                    /* bufferForPlaybackAfterRebufferMs = */ 0,
                )
                .build()
            builder.setLoadControl(loadControl)
        }

        // With repeat off, the video plays once and stops at its end.
        val exoPlayer = builder.build().apply { repeatMode = Player.REPEAT_MODE_OFF }
        NBCExoPlayer(exoPlayer)
    }
}

@Composable
internal fun rememberVideoPlayerView(
    key: Any,
    configuration: (NBCPlayerView) -> Unit,
): View {
    val context = LocalContext.current
    // Inflation and setup run once per key, so a new configuration lambda passed under the same
    // key is not applied.
    val layout = remember(key) {
        val binding = VerticalVideoPlayerBinding.inflate(LayoutInflater.from(context))
        // A ratio of 9/16 = 0.5625 gives a portrait frame: a 360 px wide view is laid out 640 px
        // tall.
        binding.root.setAspectRatio(9f / 16f)
        binding.verticalVideoPlayer.apply {
            this.useController = false
            // FIT scales the video to fit inside the frame without cropping, so a landscape source
            // shows with bars.
            this.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            this.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
            this.setShutterBackgroundColor(Color.TRANSPARENT)
            // The safe call skips this step when the view has no subtitle view.
            this.subtitleView?.visibility = View.GONE
        }.also(configuration)
        // The caller gets the root container that holds the aspect ratio, not the inner player
        // view.
        binding.root
    }
    return layout
}

@Composable
fun PlaybackErrorDialog(
    onConfirmation: () -> Unit,
    dialogText: String,
) {
    // The dialog is at most 270 dp wide and only as tall as its content.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier =
            Modifier.padding(vertical = 22.dp, horizontal = 15.dp)
                .widthIn(max = 270.dp)
                .wrapContentHeight(),
    ) {
        // minLines = 2 keeps a one-line message as tall as a two-line one, so the button stays in
        // the same place.
        Text(
            text = dialogText,
            modifier = Modifier.wrapContentHeight(),
            style = TextStyles.videoErrorLabel(),
            textAlign = TextAlign.Center,
            minLines = 2,
        )
        CompositionLocalProvider(
            LocalMinimumInteractiveComponentSize provides 1.dp // Hides the gap due to minimum touch area on the Button
        ) {
            Row(
                verticalAlignment = androidx.compose.ui.Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(27.dp, Alignment.CenterHorizontally),
                modifier = Modifier.padding(top = 29.dp)
            ) {
                // The label is fixed, and a click only calls onConfirmation; any retry is up to
                // the caller.
                PrimaryButton(
                    "Reload",
                    textStyle = TextStyles.primaryButton().copy(fontSize = 20.sp),
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(vertical = 12.dp, horizontal = 65.dp),
                    onClick = onConfirmation,
                )
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Previews
// ---------------------------------------------------------------------------

@Composable
private fun VerticalVideoPlayerPreviewOnly(form: VideoInfo.ShortForm, modifier: Modifier = Modifier) {
    // Holds the box's measured size in pixels. It is zero until the first layout and is updated on
    // each layout pass.
    val playerSize = remember { mutableStateOf(IntSize.Zero) }
    Box(
        modifier = modifier
            .onGloballyPositioned { playerSize.value = it.size },
        contentAlignment = Alignment.TopStart,
    ) {
        VerticalVideoPlayerPreview(
            form,
            modifier = Modifier.fillMaxSize(),
        )
    }
}
