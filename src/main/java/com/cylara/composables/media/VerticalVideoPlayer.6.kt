/*
 * Builds a right-aligned, bottom-stacked column of playback controls for a short-form vertical
 * video. Play/pause and volume always show; previous/next appear only while TalkBack is reported
 * running, and captions only when both subtitle URLs exist. Clicks are forwarded to the caller's
 * callbacks, with skips passed as -1 or +1 to onSkip.
 */
package com.cylara.composables.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylara.composables.accessibility.TalkBackStateListener
import com.cylara.model.structures.VideoInfo

@Composable
private fun VerticalVideoPlayerControls(
    form: VideoInfo.ShortForm,
    isPlaying: Boolean,
    isMuted: Boolean,
    captionsEnabled: Boolean,
    position: VideoPosition,
    onPlayPauseClick: (Boolean) -> Unit,
    onVolumeClick: (Boolean) -> Unit,
    onFullscreenClick: (Boolean) -> Unit,
    onCaptionsToggle: (Boolean) -> Unit,
    onSettingsClick: (Boolean) -> Unit,
    onSkip: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .padding(
                top = 12.dp,
                end = 10.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(
            space = 10.dp,
            alignment = Alignment.Bottom,
        ),
        horizontalAlignment = Alignment.End,
    ) {
        // Starts false, so the skip buttons stay hidden until the listener first reports a running
        // screen reader.
        var isTalkBackRunning by remember { mutableStateOf(false) }
        // The callback is remembered so the listener gets the same lambda instance across
        // recompositions.
        TalkBackStateListener(
            onStateChanged = remember { { isRunning: Boolean -> isTalkBackRunning = isRunning } },
        )
        PlayPauseButton(
            isPlaying = isPlaying,
            onClick = onPlayPauseClick,
        )
        VolumeButton(
            isMuted = isMuted,
            onClick = onVolumeClick,
        )
        // Previous/next buttons are only offered while TalkBack is running.
        if (isTalkBackRunning) {
            // Previous is disabled at BEGINNING or SINGLE and next at END or SINGLE, so at END
            // previous stays enabled while next is disabled.
            PlayPreviousButton(
                isPlayPreviousEnabled = position != VideoPosition.BEGINNING &&
                    position != VideoPosition.SINGLE,
                onClick = { onSkip(-1) },
            )
            PlayNextButton(
                isPlayNextEnabled = position != VideoPosition.END &&
                    position != VideoPosition.SINGLE,
                onClick = { onSkip(1) },
            )
        }
        // If either srtUrl or vttUrl is null, the toggle is left out entirely rather than shown
        // disabled.
        if (form.srtUrl != null && form.vttUrl != null) {
            CaptionsToggle(
                captionsEnabled = captionsEnabled,
                onCaptionsToggle = onCaptionsToggle,
            )
        }
    }
}
