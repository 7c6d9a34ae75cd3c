/*
 * Draws the docked audio player's card row: show details that take the free width on the left,
 * then the action buttons on the right. The caller supplies the player state, the labels and every
 * click callback, and the row only picks which controls to show and passes taps on. The state
 * picks both the spoken status and the main play control. Podcast mode, the app config tier and
 * cast support pick the other buttons.
 */
package com.cylara.composables

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.model.structures.Config

@Composable
fun ColumnScope.DockedAudioPlayerCardContent(
    playerState: DockedAudioPlayerState,
    channelName: String,
    showName: String,
    teaserUrl: String,
    isPodcast: Boolean,
    onSeekToEndClick: () -> Unit,
    onRewindClick: () -> Unit,
    onCastClick: () -> Unit,
    isStreamCastable: Boolean,
    onPlayStopClick: (DockedAudioPlayerState) -> Unit,
    onPlayPauseClick: (DockedAudioPlayerState) -> Unit,
    onRetryClick: () -> Unit,
    onCloseClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, top = 11.dp, bottom = 11.dp, end = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each known state maps to a spoken status string; any other state gives null, which
        // listOfNotNull below drops.
        val statusText = when (playerState) {
            DockedAudioPlayerState.LOADING -> stringResource(R.string.accessibility_label_audio_loading)
            DockedAudioPlayerState.PLAYING -> stringResource(R.string.accessibility_label_audio_playing)
            DockedAudioPlayerState.PAUSED -> stringResource(R.string.accessibility_label_audio_paused)
            DockedAudioPlayerState.STOPPED -> stringResource(R.string.accessibility_label_audio_not_playing)
            DockedAudioPlayerState.RETRY -> stringResource(R.string.accessibility_label_audio_unable_to_play)
            else -> null
        }
        PlayerDetails(
            showName,
            modifier = Modifier
                .weight(1f)
                .padding(end = 16.dp)
                .semantics(mergeDescendants = true) {
                    // Merging descendants makes the details one accessibility node whose state
                    // reads as status, channel and show joined by commas, or only channel and show
                    // when the status is null.
                    stateDescription = listOfNotNull(
                        statusText, channelName, showName
                    ).joinToString(", ")
                },
            channelName,
            teaserUrl
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Podcasts get rewind, plus seek-to-end on the test tier, and never cast; other
            // streams show cast only when the cast manager reports support, and isStreamCastable
            // is just handed to the button.
            if (isPodcast) {
                // Seek-to-end is only offered on the test tier
                if (AppModule.modelStore.appConfig.currentTier == Config.Tier.TEST) {
                    SeekToEndButton(onClick = onSeekToEndClick)
                }
                Rewind30SecondsButton(onClick = onRewindClick)
            } else if (AppModule.castManager.isCastSupported) {
                CastButton(onClick = onCastClick, enabled = isStreamCastable)
            }
            when (playerState) {
                DockedAudioPlayerState.LOADING -> LoadingIcon()
                // Podcasts pause while live streams stop, so a playing podcast shows pause and a
                // playing stream shows stop; the current state is handed to the callback.
                DockedAudioPlayerState.PLAYING -> if (isPodcast) {
                    PauseButton(onClick = { onPlayPauseClick(playerState) })
                } else {
                    StopButton(onClick = { onPlayStopClick(playerState) })
                }
                // Paused and stopped both show play but go to different callbacks, matching the
                // pause and stop buttons above.
                DockedAudioPlayerState.PAUSED -> PlayButton(
                    onClick = {
                        onPlayPauseClick(playerState)
                    }
                )
                DockedAudioPlayerState.STOPPED -> PlayButton(
                    onClick = {
                        onPlayStopClick(playerState)
                    }
                )
                // Retry uses its own callback, which takes no state.
                DockedAudioPlayerState.RETRY -> RetryButton(onClick = onRetryClick)
                else -> {}
            }
            // Close comes last and is shown in every state, including ones the when above ignores.
            CloseButton(onClick = onCloseClick)
        }
    }
}
