/*
 * Builds the docked mini audio player in Jetpack Compose. DockedAudioPlayerContainer observes the
 * view model's player state and cast connection, and shows or hides the player with an animation.
 * It turns each button click into two steps. First it emits an immediate UI state to the view
 * model. Then it forwards a DockedAudioPlayerEvent to the caller. DockedAudioPlayer passes its
 * arguments straight to DockedAudioPlayerContent. The small button composables all go through
 * PlayerButton, so every control shares the same 44dp touch target.
 */
package com.cylara.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandIn
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cast
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Replay30
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material.icons.rounded.SyncProblem
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.livedata.observeAsState
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.ui.theme.FoundersGroteskCondensed
import com.skydoves.landscapist.glide.GlideImage
import java.util.Locale

/**
 * Shown in place of a play or stop control while audio is loading. Its 44dp box matches
 * PlayerButton's required size, so swapping one for the other does not shift the row.
 */
@Composable
fun LoadingIcon(modifier: Modifier = Modifier) {
    val description = stringResource(R.string.accessibility_label_audio_loading)
    // clearAndSetSemantics drops the spinner's own semantics. Accessibility services then announce
    // this box as a single node that carries only the loading description.
    Box(
        modifier = modifier
            .requiredSize(44.dp)
            .semantics(mergeDescendants = true) {}
            .clearAndSetSemantics { contentDescription = description },
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.requiredSize(22.dp),
            color = Color.Black,
            strokeWidth = 3.dp
        )
    }
}

/**
 * Shows the teaser image on the left and up to two text lines beside it. Any null or empty
 * argument is simply left out, so all three may be missing and the row still renders.
 */
@Composable
fun PlayerDetails(
    showName: String?,
    modifier: Modifier = Modifier,
    channelName: String? = null,
    teaserUrl: String?
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // isNullOrEmpty treats null and "" the same way, so GlideImage is only asked to load a
        // non-empty URL.
        if (!teaserUrl.isNullOrEmpty()) {
            val placeholder = R.drawable.show_image
            GlideImage(
                imageModel = { teaserUrl },
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .size(56.dp),
                previewPlaceholder = placeholder
            )
        } else {
            // Keeps the row height when there is no teaser image
            Spacer(modifier = Modifier.size(width = 0.dp, height = 56.dp))
        }
        Column(modifier = Modifier.padding(start = 8.dp)) {
            if (!showName.isNullOrEmpty()) {
                // testTagsAsResourceId exposes the test tag as a resource id, so UI test tools can
                // find this text by its tag.
                Text(
                    text = showName.uppercase(Locale.ROOT),
                    modifier = Modifier
                        .semantics { testTagsAsResourceId = true }
                        .testTag(stringResource(R.string.showName)),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FoundersGroteskCondensed,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
            // The channel line is capped at one line, while the show name above may wrap to two. A
            // long channel name therefore ellipsizes instead of growing the row.
            if (!channelName.isNullOrEmpty()) {
                Text(
                    text = channelName,
                    modifier = Modifier
                        .semantics { testTagsAsResourceId = true }
                        .testTag(stringResource(R.string.channelName)),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FoundersGroteskCondensed,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Connects the view model to the stateless DockedAudioPlayer. Each click handler below emits the
 * expected next state to the view model first, so the UI reacts at once. Only then is the matching
 * event sent to onPlayerEvent for the playback layer to act on.
 */
@Composable
fun DockedAudioPlayerContainer(
    modifier: Modifier = Modifier,
    onPlayerEvent: (DockedAudioPlayerEvent) -> Unit = {},
    viewModel: DockedAudioPlayerViewModel
) {
    // Get player data
    val value = viewModel.metadata
    // NOT_INITIALIZED is the value before the LiveData emits. Because visible treats it as hidden,
    // the player stays off screen until a real state arrives.
    val playerState by viewModel.playerState.observeAsState(DockedAudioPlayerState.NOT_INITIALIZED)
    // The initial value is read from the cast manager itself rather than a fixed false. This keeps
    // the first frame from briefly showing the docked player while a cast session is already
    // active.
    val isCastConnected by viewModel
        .isCastConnected()
        .observeAsState(AppModule.castManager.isConnected)

    // derivedStateOf reads the two delegated State values, so it recomputes whenever either one
    // changes, even though remember has no keys. Example: PLAYING with cast connected gives false
    // and the player hides. PAUSED with cast disconnected gives true.
    val visible by remember {
        derivedStateOf {
            isCastConnected != true &&
                playerState != DockedAudioPlayerState.CLOSED &&
                playerState != DockedAudioPlayerState.NOT_INITIALIZED
        }
    }

    // Animate the docked player in and out
    AnimatedVisibility(
        visible = visible,
        enter = expandIn(
            animationSpec = tween(durationMillis = 400)
        ) + fadeIn(),
        exit = shrinkOut(
            animationSpec = tween(durationMillis = 400)
        ) + fadeOut()
    ) {
        // metadata may be null. Text fields then arrive as null and are skipped by PlayerDetails,
        // and the castable and podcast flags fall back to false.
        DockedAudioPlayer(
            modifier = modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            showName = value?.showName,
            channelName = value?.channelName,
            state = playerState ?: DockedAudioPlayerState.NOT_INITIALIZED,
            isStreamCastable = value?.isStreamCastable ?: false,
            isPodcast = value?.isPodcast ?: false,
            teaserUrl = value?.teaserUrl,
            onSelect = { onPlayerEvent(DockedAudioPlayerEvent.Select) },
            onCast = { onPlayerEvent(DockedAudioPlayerEvent.Cast) },
            onRewind = { onPlayerEvent(DockedAudioPlayerEvent.Rewind) },
            onSeekToEnd = { onPlayerEvent(DockedAudioPlayerEvent.SeekToEnd) },
            onPlayerStateClick = {
                when (it) {
                    // STOPPED goes to LOADING, not straight to PLAYING. The loading indicator
                    // shows until the playback layer emits a later state.
                    DockedAudioPlayerState.STOPPED -> {
                        viewModel.emitState(DockedAudioPlayerState.LOADING)
                        onPlayerEvent(DockedAudioPlayerEvent.Play)
                    }

                    // Stop is emitted as STOPPED right away, before the Stop event is handled.
                    DockedAudioPlayerState.PLAYING -> {
                        viewModel.emitState(DockedAudioPlayerState.STOPPED)
                        onPlayerEvent(DockedAudioPlayerEvent.Stop)
                    }

                    else -> Unit
                }
            },
            onPauseClick = {
                when (it) {
                    // Resuming from PAUSED emits no interim state. The UI stays PAUSED until the
                    // view model's playerState reports otherwise.
                    DockedAudioPlayerState.PAUSED -> onPlayerEvent(DockedAudioPlayerEvent.Play)
                    // Any state other than PAUSED or PLAYING, such as LOADING, ignores the click.
                    DockedAudioPlayerState.PLAYING -> {
                        viewModel.emitState(DockedAudioPlayerState.PAUSED)
                        onPlayerEvent(DockedAudioPlayerEvent.Pause)
                    }

                    else -> Unit
                }
            },
            onRetry = {
                viewModel.emitState(DockedAudioPlayerState.LOADING)
                onPlayerEvent(DockedAudioPlayerEvent.Retry)
            },
            onClose = {
                viewModel.emitState(DockedAudioPlayerState.CLOSED)
                onPlayerEvent(DockedAudioPlayerEvent.Close)
            }
        )
    }
}

/**
 * Shared base for every player control. It fixes the touch target at 44dp and sizes the icon as a
 * fraction of that box. For example, 0.75f gives about 33dp, 0.85f about 37dp, and 1.25f about
 * 55dp, which draws past the 44dp target.
 */
@Composable
fun PlayerButton(
    onClick: () -> Unit,
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
    fraction: Float = 1f
) {
    IconButton(
        onClick = onClick,
        modifier = modifier.requiredSize(44.dp)
    ) {
        // The arguments are positional: the image, then the content description, then the size
        // modifier, then the tint. Reordering them changes which parameter gets which value.
        Icon(
            imageVector,
            contentDescription,
            Modifier.fillMaxSize(fraction),
            tint
        )
    }
}

/**
 * Stateless entry point that forwards every argument unchanged to DockedAudioPlayerContent. It
 * keeps no state of its own, so the caller's callbacks decide every state change.
 */
@Composable
fun DockedAudioPlayer(
    state: DockedAudioPlayerState,
    showName: String?,
    modifier: Modifier = Modifier,
    channelName: String? = null,
    teaserUrl: String? = null,
    isStreamCastable: Boolean = false,
    isPodcast: Boolean = false,
    onSelect: () -> Unit = {},
    onCast: () -> Unit = {},
    onRewind: () -> Unit = {},
    onSeekToEnd: () -> Unit = {},
    onPlayerStateClick: (DockedAudioPlayerState) -> Unit = {},
    onPauseClick: (DockedAudioPlayerState) -> Unit = {},
    onRetry: () -> Unit = {},
    onClose: () -> Unit = {}
) {
    // The caller's modifier goes to DockedAudioPlayerContent, not to this BoxWithConstraints.
    BoxWithConstraints(modifier = Modifier) {
        DockedAudioPlayerContent(
            modifier = modifier,
            onClose = onClose,
            state = state,
            channelName = channelName,
            showName = showName,
            teaserUrl = teaserUrl,
            isStreamCastable = isStreamCastable,
            onRetry = onRetry,
            onSeekToEnd = onSeekToEnd,
            onRewind = onRewind,
            isPodcast = isPodcast,
            onPauseClick = onPauseClick,
            onPlayerStateClick = onPlayerStateClick,
            onSelect = onSelect,
            onCast = onCast
        )
    }
}

/**
 * enabled only changes the tint to gray. onClick is still attached, so clicks are passed on
 * whatever its value.
 */
@Composable
fun CastButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    PlayerButton(
        onClick,
        Icons.Rounded.Cast,
        stringResource(R.string.accessibility_label_audio_player_button_cast),
        modifier,
        tint = if (enabled) Color.Unspecified else Color.Gray,
        fraction = 0.75f
    )
}

@Composable
fun Rewind30SecondsButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    PlayerButton(
        onClick,
        Icons.Rounded.Replay30,
        stringResource(R.string.cd_rewind_30),
        modifier,
        fraction = 0.75f
    )
}

@Composable
fun SeekToEndButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    PlayerButton(
        onClick,
        Icons.Rounded.SkipNext,
        stringResource(R.string.cd_seek_to_end),
        modifier,
        fraction = 0.75f
    )
}

/**
 * The retry icon is drawn at 0.85f, a little smaller than the 1.25f playback controls.
 */
@Composable
fun RetryButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    PlayerButton(
        onClick,
        Icons.Rounded.SyncProblem,
        stringResource(R.string.accessibility_label_audio_player_button_retry),
        modifier,
        fraction = 0.85f
    )
}

/**
 * Play, pause and stop all use 1.25f, so the main playback control looks the same size whichever
 * state is shown.
 */
@Composable
fun PlayButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    PlayerButton(
        onClick,
        Icons.Rounded.PlayArrow,
        stringResource(R.string.accessibility_label_audio_player_button_play),
        modifier,
        fraction = 1.25f
    )
}

@Composable
fun PauseButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    PlayerButton(
        onClick,
        Icons.Rounded.Pause,
        stringResource(R.string.accessibility_label_audio_player_button_pause),
        modifier,
        fraction = 1.25f
    )
}

@Composable
fun StopButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    PlayerButton(
        onClick,
        Icons.Rounded.Stop,
        stringResource(R.string.accessibility_label_audio_player_button_stop),
        modifier,
        fraction = 1.25f
    )
}

/**
 * The close icon keeps the default fraction of 1f and fills the whole 44dp box.
 */
@Composable
fun CloseButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    PlayerButton(
        onClick,
        Icons.Rounded.Close,
        stringResource(R.string.accessibility_label_audio_player_button_close),
        modifier
    )
}
