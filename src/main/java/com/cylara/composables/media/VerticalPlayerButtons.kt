/*
 * Builds the rounded, dark-backed controls shown over a vertical video player. Each control
 * (play/pause, volume, previous, next, captions) picks an icon and a spoken label from its state
 * and hands them to VerticalPlayerButton. VerticalPlayerButton sets the size, shape, background,
 * content color and ripple alpha, then delegates to IconButtonWithText. IconButtonWithText handles
 * clicks, the disabled fade and accessibility, and presents the label and icon as one button node.
 * The toggles hold no state: they report the negated current value and depend on the caller to
 * pass the new value back in.
 */
package com.cylara.composables.media

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.RippleConfiguration
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import com.cylara.R
import com.cylara.composables.TextStyles

/**
 * Video player button specific to vertical play
 */
@Composable
fun VerticalPlayerButton(
    icon: Painter,
    text: String? = null,
    enabled: Boolean = true,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    contentColor: Color = Color.White,
    bgColor: Color = Color(0xCC000000),
    onClick: () -> Unit
) {
    // With no text the button is at least 50 by 50 dp, and with a label at least 132 dp wide.
    // sizeIn sets only minimums, so wider content can still grow it.
    val size = if (text == null) DpSize(50.dp, 50.dp) else DpSize(132.dp, 50.dp)
    // Only labeled buttons get horizontal padding, which keeps the text and icon away from the
    // rounded ends.
    val values = if (text == null) PaddingValues() else PaddingValues(horizontal = 18.dp)
    // A 40 dp radius is more than half of the 50 dp height, so both ends come out fully round.
    val shape = RoundedCornerShape(40.dp)
    // The same 0.2 alpha is used for every interaction state, so pressed, focused, hovered and
    // dragged ripples all look alike.
    val rippleConfig =
        RippleAlpha(0.2f, 0.2f, 0.2f, 0.2f)
    // Icons in the subtree take their default tint from LocalContentColor, and ripple indications
    // read LocalRippleConfiguration for their alpha.
    CompositionLocalProvider(
        LocalContentColor provides contentColor,
        LocalRippleConfiguration provides RippleConfiguration(rippleAlpha = rippleConfig)
    ) {
        // The background is drawn before the clip, and the clip then keeps the ripple and content
        // inside the same rounded shape.
        IconButtonWithText(
            icon = icon,
            text = text,
            enabled = enabled,
            contentDescription = contentDescription,
            modifier = modifier
                .sizeIn(minWidth = size.width, minHeight = size.height)
                .background(
                    bgColor,
                    shape
                )
                .clip(shape),
            values = values,
            onClick = onClick
        )
    }
}

@Composable
fun IconButtonWithText(
    icon: Painter,
    text: String? = null,
    enabled: Boolean = true,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(),
    tint: Color = LocalContentColor.current,
    onClick: () -> Unit
) {
    // A disabled button fades to half opacity, and a change in enabled animates instead of
    // jumping.
    val alpha by animateFloatAsState(
        targetValue = if (enabled) 1f else 0.5f,
        label = "IconButtonWithText_enabled"
    )
    // The source is remembered so that ripple and press state survive recomposition.
    val source = remember { MutableInteractionSource() }
    // The ripple is bounded and white. Its alpha comes from the configuration provided by
    // VerticalPlayerButton when it is the caller.
    Box(
        modifier
            .alpha(alpha)
            .clickable(
                interactionSource = source,
                indication =
                    ripple(
                        bounded = true,
                        color = Color.White
                    ),
                enabled = enabled,
                role = if (enabled) Role.Button else null,
                onClick = onClick
            )
            .semantics(mergeDescendants = true) {
                // The role is set to Button even when disabled, although the clickable above only
                // sets a role while enabled.
                role = Role.Button
                // A null description becomes an empty string, so the merged node never takes a
                // description from its children.
                this.contentDescription = contentDescription ?: ""
                if (!enabled) {
                    // Marks the node disabled, so accessibility services announce it as
                    // unavailable.
                    disabled()
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // clearAndSetSemantics removes the text and icon semantics, so screen readers hear only
        // the outer description and not the label as well.
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(values)
                .clearAndSetSemantics { },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label comes before the icon, with a 6 dp gap between them.
            if (text != null) {
                Text(
                    text = text,
                    modifier = Modifier
                        .padding(end = 6.dp),
                    style = TextStyles.verticalVideoButtonLabel()
                )
            }
            // The icon's description is cleared by the Row above, so it is never announced on its
            // own.
            Icon(
                painter = icon,
                contentDescription = contentDescription
                    ?: "",
                tint = tint
            )
        }
    }
}

/**
 * For example, isPlaying true shows the pause icon with the label "Pause", and a tap reports
 * false.
 */
@Composable
fun PlayPauseButton(isPlaying: Boolean, onPlayPauseToggle: (Boolean) -> Unit) {
    val icon = if (isPlaying) {
        painterResource(R.drawable.ic_vertical_video_pause)
    } else {
        painterResource(R.drawable.ic_vertical_video_play)
    }

    val contentDescription = if (isPlaying) {
        "Pause"
    } else {
        "Play"
    }

    VerticalPlayerButton(
        icon = icon,
        contentDescription = contentDescription,
        onClick = { onPlayPauseToggle(!isPlaying) }
    )
}

/**
 * For example, muted true shows the muted icon with the label "Unmute", naming the action, and a
 * tap reports false.
 */
@Composable
fun VolumeButton(muted: Boolean, onToggleVolume: (Boolean) -> Unit) {
    val icon = if (muted) {
        painterResource(R.drawable.ic_vertical_video_muted)
    } else {
        painterResource(R.drawable.ic_vertical_video_unmuted)
    }

    val contentDescription = if (muted) {
        "Unmute"
    } else {
        "Mute"
    }

    VerticalPlayerButton(
        icon = icon,
        contentDescription = contentDescription,
        onClick = { onToggleVolume(!muted) }
    )
}

/**
 * Unlike the toggles, it forwards enabled and the modifier. When disabled it draws at half opacity
 * and ignores clicks.
 */
@Composable
fun PlayPreviousButton(
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    VerticalPlayerButton(
        icon = painterResource(R.drawable.ic_vertical_video_skip_prev),
        contentDescription = "Previous video",
        enabled = enabled,
        modifier = modifier,
        onClick = onClick
    )
}

/**
 * Behaves like PlayPreviousButton, with the skip-next icon and its own label.
 */
@Composable
fun PlayNextButton(
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    VerticalPlayerButton(
        icon = painterResource(R.drawable.ic_vertical_video_skip_next),
        contentDescription = "Next video",
        enabled = enabled,
        modifier = modifier,
        onClick = onClick
    )
}

/**
 * Here the label describes the current captions state, not the action as the play and volume
 * labels do. A tap reports !captionsOn.
 */
@Composable
fun CaptionsToggle(captionsOn: Boolean, onCaptionsToggled: (Boolean) -> Unit) {
    val icon = if (captionsOn) {
        painterResource(R.drawable.ic_vertical_video_cc_on)
    } else {
        painterResource(R.drawable.ic_vertical_video_cc_off)
    }

    val contentDescription = if (captionsOn) {
        "Closed captioning on"
    } else {
        "Closed captioning off"
    }

    VerticalPlayerButton(
        icon = icon,
        contentDescription = contentDescription,
        onClick = { onCaptionsToggled(!captionsOn) }
    )
}
