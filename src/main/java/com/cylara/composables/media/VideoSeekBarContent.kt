/*
 * Connects VideoPlayerSeekbar to ExoPlayer. Dragging stores the slider fraction and sets
 * userIsSeeking. The first drag update calls onStartSeek, and finishing calls onSeek and clears
 * the flag. Value changes seek the player directly.
 */
package com.cylara.composables.media

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.media3.exoplayer.ExoPlayer
import com.cylara.video.VideoUtils

@Composable
internal fun AnimatedVisibilityScope.VideoSeekBarContent(
    exoPlayer: ExoPlayer,
    onSeek: () -> Unit,
    onStartSeek: () -> Unit,
    modifier: Modifier,
    duration: MutableLongState,
    sliderPosition: MutableFloatState,
    userIsSeeking: MutableState<Boolean>,
) {
    // Remembered per exoPlayer, so a new player gets a new seek callback.
    val onSeekBarValueChanged: (Long) -> Unit = remember(exoPlayer) {
        { value -> exoPlayer.seekTo(value) }
    }

    val onValueChangeFinished = remember(onSeek, userIsSeeking) {
        {
            onSeek()
            userIsSeeking.value = false
            Unit
        }
    }

    val onSeekBarLatestPosition: (Float) -> Unit =
        remember(onStartSeek, userIsSeeking, sliderPosition) {
            { value ->
                if (!userIsSeeking.value) {
                    onStartSeek.invoke()
                }
                sliderPosition.floatValue = value
                userIsSeeking.value = true

                Unit
            }
        }

    // The elapsed position is fraction × duration: for example, 0.25 × 60000 ms gives 15000 ms.
    VideoPlayerSeekbar(
        duration.longValue,
        (sliderPosition.floatValue * duration.longValue).toLong(),
        onSeekBarLatestPosition,
        onValueChangeFinished,
        sliderPosition.floatValue,
        onSeekBarValueChanged,
        modifier
            .semantics(mergeDescendants = true) {
                // The spoken description uses the same elapsed value and the total duration, both
                // turned into speakable text.
                contentDescription = "Video progress, time elapsed, ${
                    VideoUtils.humanSpeakableText((sliderPosition.floatValue * duration.longValue).toLong())
                }, total ${VideoUtils.humanSpeakableText(duration.longValue)}, adjustable."
            },
    )
}
