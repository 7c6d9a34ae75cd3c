/*
 * Shows the docked audio player as one tappable rounded card and hands every state value and
 * callback unchanged to DockedAudioPlayerCardContent. The card's width follows the surrounding
 * BoxWithConstraints. The class is built once with its data and callbacks, then called as a
 * composable with the box scope, so the width rule is worked out again on each recomposition from
 * the current constraints. A tap on the card itself calls onPlayerClicked, while the inner
 * controls use their own callbacks.
 */
package com.cylara.composables

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp

import com.cylara.R

internal class DockedAudioPlayerBoxContent(
    private val modifier: Modifier,
    private val onPlayerClicked: () -> Unit,
    private val playerState: DockedAudioPlayerState,
    private val channelName: String,
    private val showName: String,
    private val teaserUrl: String,
    private val isPodcast: Boolean,
    private val onSeekToEndClick: () -> Unit,
    private val onRewindClick: () -> Unit,
    private val onCastClick: () -> Unit,
    private val isStreamCastable: Boolean,
    private val onPlayStopClick: (DockedAudioPlayerState) -> Unit,
    private val onPlayPauseClick: (DockedAudioPlayerState) -> Unit,
    private val onRetryClick: () -> Unit,
    private val onCloseClick: () -> Unit,
) {
    @Composable
    operator fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
        // On wide screens the card is capped at a fixed width
        val maxWidth = boxWithConstraintsScope.run {
            // The cap sits below the threshold: a box 839dp wide lets the card span 839dp, but a
            // box 840dp wide drops it to 780dp.
            if (maxWidth < 840.dp) maxWidth else 780.dp
        }

        // Read here because stringResource must run in a composable scope, and the semantics
        // lambda below is not one.
        val accessibilityMessage = stringResource(R.string.accessibility_label_mini_audio_player)

        // sizeIn comes before fillMaxWidth, so the card fills only up to the cap. semantics(true)
        // merges the children, so the card is announced as one element with this label. Alpha 1f
        // keeps the surface colour opaque.
        Card(
            modifier = modifier
                .animateContentSize()
                .sizeIn(maxWidth = maxWidth)
                .fillMaxWidth()
                .clickable(enabled = true, onClickLabel = "", role = null) { onPlayerClicked() }
                .semantics(true) { contentDescription = accessibilityMessage }
                .wrapContentHeight(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 1f)
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            DockedAudioPlayerCardContent(
                playerState = playerState,
                channelName = channelName,
                showName = showName,
                teaserUrl = teaserUrl,
                isPodcast = isPodcast,
                onSeekToEndClick = onSeekToEndClick,
                onRewindClick = onRewindClick,
                onCastClick = onCastClick,
                isStreamCastable = isStreamCastable,
                onPlayStopClick = onPlayStopClick,
                onPlayPauseClick = onPlayPauseClick,
                onRetryClick = onRetryClick,
                onCloseClick = onCloseClick
            )
        }
    }
}
