/*
 * Shows the player's caption cues as a text overlay. The stateful overload registers a listener
 * with the player that writes joined cue text into local state. It then passes that text to the
 * stateless overload, which draws it.
 */
package com.cylara.composables.media

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.text.CueGroup

import com.cylara.R
import com.cylara.composables.TextStyles
import com.cylara.model.structures.VideoInfo
import com.cylara.video.NBCExoPlayer

@Composable
fun Captions(
    videoInfo: VideoInfo.ShortForm,
    exoPlayer: NBCExoPlayer,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // Starts empty, so nothing is drawn until the first cue group arrives.
    var state by remember { mutableStateOf("") }
    // Keyed on the video id, so one listener instance is kept per video. Cues with null text
    // become empty strings, so cues "A" and null give "A\n".
    val captionsListener =
        remember(videoInfo.id) {
            { cueGroup: CueGroup ->
                state = cueGroup.cues.joinToString("\n") { it.text ?: "" }
            }
        }
    // Runs again when the video or the enabled flag changes, and hands the current listener to the
    // player each time.
    LaunchedEffect(videoInfo.id, enabled) {
        exoPlayer.setCaptionsEnabled(enabled, captionsListener)
    }

    Captions(captions = state, modifier = modifier)
}

@Composable
fun Captions(
    captions: String,
    modifier: Modifier = Modifier,
) {
    // Blank text renders nothing at all, not even the background.
    if (captions.isNotBlank()) {
        Box(modifier = modifier.background(colorResource(R.color.black_40)), contentAlignment = Alignment.TopStart) {
            // align puts the text at the bottom of the box, even though the box's default
            // alignment is TopStart.
            Text(
                text = captions,
                modifier =
                    Modifier
                        .align(alignment = Alignment.BottomStart)
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                style = TextStyles.verticalVideoCaptions(),
            )
        }
    }
}
