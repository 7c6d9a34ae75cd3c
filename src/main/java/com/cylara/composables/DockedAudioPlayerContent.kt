/*
 * Both overloads only forward. The activity version hands the activity's audioViewModel and a
 * bound reference to its handlePlayerEvent to DockedAudioPlayerContainer. The scope version
 * renames its callbacks for DockedAudioPlayerBoxContent and replaces null texts with empty
 * strings.
 */
package com.cylara.composables

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cylara.activities.MainActivity

/**
 * The activity's docked player: its view model's state, with the player's events handled by the
 * activity.
 */
@Composable
fun DockedAudioPlayerContent(activity: MainActivity) {
    // The bound reference ties every player event to this activity instance.
    DockedAudioPlayerContainer(
        onPlayerEvent = activity::handlePlayerEvent,
        viewModel = activity.audioViewModel
    )
}

/**
 * The player card inside the caller's BoxWithConstraints; missing texts show as empty.
 */
@Composable
internal fun BoxWithConstraintsScope.DockedAudioPlayerContent(
    modifier: Modifier,
    onClose: () -> Unit,
    state: DockedAudioPlayerState,
    channelName: String?,
    showName: String?,
    teaserUrl: String?,
    isStreamCastable: Boolean,
    onRetry: () -> Unit,
    onSeekToEnd: () -> Unit,
    onRewind: () -> Unit,
    isPodcast: Boolean,
    onPauseClick: (DockedAudioPlayerState) -> Unit,
    onPlayerStateClick: (DockedAudioPlayerState) -> Unit,
    onSelect: () -> Unit,
    onCast: () -> Unit
) {
    // The result is invoked with the receiving scope, so the card lays out within the caller's
    // constraints. onPauseClick feeds onPlayPauseClick and onPlayerStateClick feeds
    // onPlayStopClick.
    DockedAudioPlayerBoxContent(
        modifier = modifier,
        onPlayerClicked = onSelect,
        playerState = state,
        channelName = channelName.orEmpty(),
        showName = showName.orEmpty(),
        teaserUrl = teaserUrl.orEmpty(),
        isPodcast = isPodcast,
        onSeekToEndClick = onSeekToEnd,
        onRewindClick = onRewind,
        onCastClick = onCast,
        isStreamCastable = isStreamCastable,
        onPlayStopClick = onPlayerStateClick,
        onPlayPauseClick = onPauseClick,
        onRetryClick = onRetry,
        onCloseClick = onClose
    )(this)
}
