/*
 * Supplies the buttons a toolbar uses: back, close, settings, share and profile icon buttons with
 * tooltips, a subscribe text button, and ToolbarButtons, which arranges subscribe and profile into
 * one action area. ToolbarButtons picks a fixed width from which of those two are shown. It then
 * passes a Row of them to ToolbarActionsCrossfade, which fades between that Row and an empty
 * loading layer as isLoading changes. Each tooltip-wrapped button builds its own TooltipBox with a
 * tooltip state remembered for that call. The functions share no state and need no call order.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.cylara.composables

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonColors
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylara.R
import com.cylara.composables.media.IconButtonWithText
import com.cylara.composables.subscriptions.repositories.AccountStatus
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.FoundersGroteskCondensed

/**
 * Unlike SettingsButton below, this variant has no tooltip and hands the caller's color to
 * IconButtonWithText as the tint, with a literal "Settings" content description instead of a
 * string resource.
 */
@Composable
fun SettingButton(
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    IconButtonWithText(
        icon = painterResource(R.drawable.ic_settings),
        contentDescription = "Settings",
        onClick = onClick,
        modifier = modifier,
        tint = color,
    )
}

/**
 * Both layers fill this Box and align to the end, with the loading layer drawn beneath the content
 * layer, so their alphas decide which one is seen.
 */
@Composable
private fun ToolbarActionsCrossfade(
    isLoading: Boolean,
    modifier: Modifier = Modifier,
    loadingContent: @Composable BoxScope.() -> Unit,
    content: @Composable BoxScope.() -> Unit,
) {
    // Two separate animations run in opposite directions over the same 300 ms. The content layer
    // is composed only while not loading, so it fades in but cannot take input during loading.
    val loadingAlpha by animateFloatAsState(
        targetValue = if (isLoading) 1f else 0f,
        animationSpec = tween(durationMillis = 300),
        label = "loading-alpha",
    )
    // Both animations run on the same spec with mirrored targets, so partway through a change the
    // two alphas add up to 1.
    val contentAlpha by animateFloatAsState(
        targetValue = if (isLoading) 0f else 1f,
        animationSpec = tween(durationMillis = 300),
        label = "content-alpha",
    )

    Box(modifier = modifier, contentAlignment = Alignment.CenterEnd) {
        // The loading layer stays composed in every state, even at alpha 0; ToolbarButtons passes
        // an empty lambda here, so during loading the area shows as blank space.
        Box(
            modifier = Modifier.fillMaxSize().alpha(loadingAlpha),
            contentAlignment = Alignment.CenterEnd,
            content = loadingContent
        )
        Box(
            modifier = Modifier.fillMaxSize().alpha(contentAlpha),
            contentAlignment = Alignment.CenterEnd,
            content = { if (!isLoading) content() }
        )
    }
}

@Composable
fun ProfileButton(
    accountStatus: AccountStatus,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any status other than REGISTERED or SUBSCRIBER, such as UNREGISTERED, falls through to the
    // free-profile icon.
    val iconRes = when (accountStatus) {
        AccountStatus.REGISTERED -> R.drawable.ic_toolbar_profile_reg
        AccountStatus.SUBSCRIBER -> R.drawable.ic_toolbar_profile_sub
        else -> R.drawable.ic_toolbar_profile_free
    }

    // The tooltip appears below the button, and its text is the same string used as the icon's
    // content description.
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(
            TooltipAnchorPosition.Below
        ),
        tooltip = {
            PlainTooltip {
                Text(stringResource(R.string.action_profile))
            }
        },
        state = rememberTooltipState(),
    ) {
        IconButton(
            onClick = onClick,
            modifier = modifier,
        ) {
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = stringResource(R.string.action_profile),
                tint = color
            )
        }
    }
}

@Composable
fun ShareButton(
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(
            TooltipAnchorPosition.Below
        ),
        tooltip = {
            PlainTooltip {
                Text(stringResource(R.string.share))
            }
        },
        state = rememberTooltipState(),
    ) {
        IconButton(
            onClick = onClick,
            modifier = modifier.testTag("nbc-scaffold-share-button"),
        ) {
            Icon(
                painter = painterResource(id = R.drawable.btn_share_reversed),
                contentDescription = stringResource(R.string.media_button_share_news_article_accessibility_label),
                tint = color
            )
        }
    }
}

@Composable
fun SubscribeButton(
    buttonText: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Height comes from a dimension resource rather than the content, and vertical padding is zero
    // so the label sets no extra height.
    Button(
        onClick = onClick,
        modifier = modifier.height(dimensionResource(R.dimen.scaffold_toolbar_subscribe_button_height)),
        shape = RoundedCornerShape(2.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Blue40,
            contentColor = Color.White,
        ),
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
    ) {
        // Font padding is turned off so the 18 sp line height is the text's full height inside the
        // fixed-height button, and the label is kept to one line.
        Text(
            text = buttonText,
            style = TextStyle(
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FoundersGroteskCondensed,
                lineHeight = 18.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
            maxLines = 1
        )
    }
}

@Composable
fun ToolbarButtons(
    buttonText: String,
    isLoading: Boolean,
    accountStatus: AccountStatus,
    showSubscribe: Boolean,
    showProfile: Boolean,
    onSubscribeClick: () -> Unit,
    onProfileClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
) {
    // Nothing is composed when neither button is shown and nothing is loading; if loading is on
    // with both flags off, the 72 dp area is still reserved.
    if (!showProfile && !showSubscribe && !isLoading) return

    // Widths are fixed rather than measured: both buttons give 160 dp, which is the subscribe-only
    // 112 dp plus the profile-only 48 dp, and the else branch is reached only while loading with
    // neither button shown.
    val width = when {
        showSubscribe && showProfile -> 160.dp
        showSubscribe -> 112.dp
        showProfile -> 48.dp
        else -> 72.dp
    }

    // The area takes the expanded top app bar height, so switching to the blank loading layer
    // keeps the same size and does not move nearby toolbar content.
    ToolbarActionsCrossfade(
        isLoading = isLoading,
        modifier = modifier
            .height(TopAppBarDefaults.TopAppBarExpandedHeight)
            .width(width),
        content = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (showSubscribe) {
                    SubscribeButton(
                        buttonText,
                        onClick = onSubscribeClick,
                        modifier = Modifier.testTag("nbc-scaffold-subscribe-button"),
                    )
                }
                // Only UNREGISTERED profiles get the caller's color; other statuses pass
                // Color.Unspecified, which makes Icon apply no tint, so those icons draw in their
                // own colors.
                if (showProfile) {
                    ProfileButton(
                        accountStatus = accountStatus,
                        color = if (accountStatus == AccountStatus.UNREGISTERED) color else Color.Unspecified,
                        onClick = onProfileClick,
                        modifier = Modifier.testTag("nbc-scaffold-profile-button"),
                    )
                }
            }
        },
        loadingContent = {}
    )
}

/**
 * Back button with an auto-mirrored arrow icon.
 */
@Composable
fun BackButton(
    onBackPressed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // No tint is given, so the icon takes the current content color, and the tooltip text and
    // content description both use the back string.
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(
            TooltipAnchorPosition.Below
        ),
        tooltip = { PlainTooltip { Text(stringResource(R.string.back)) } },
        state = rememberTooltipState(),
    ) {
        IconButton(
            onClick = onBackPressed,
            modifier = modifier,
        ) {
            // The auto-mirrored arrow flips horizontally in right-to-left layouts.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.back),
            )
        }
    }
}


/**
 * Back button using the chevron-left icon.
 */
@Composable
fun BackArrowButton(
    onBackPressed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(
            TooltipAnchorPosition.Below
        ),
        tooltip = { PlainTooltip { Text(stringResource(R.string.back)) } },
        state = rememberTooltipState(),
    ) {
        IconButton(
            onClick = onBackPressed,
            modifier = modifier,
        ) {
            // ChevronLeft is not an auto-mirrored icon, so unlike BackButton's arrow it points
            // left in every layout direction.
            Icon(
                imageVector = Icons.Default.ChevronLeft,
                contentDescription = stringResource(R.string.back),
            )
        }
    }
}

/**
 * Close button.
 */
@Composable
fun CloseButton(
    onClosePressed: () -> Unit,
    modifier: Modifier = Modifier,
    colors: IconButtonColors = IconButtonDefaults.iconButtonColors(),
) {
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(
            TooltipAnchorPosition.Below
        ),
        tooltip = { PlainTooltip { Text(stringResource(R.string.close)) } },
        state = rememberTooltipState(),
    ) {
        // The caller's colors go straight to IconButton; by default they are the standard icon
        // button colors.
        IconButton(
            onClick = onClosePressed,
            modifier = modifier,
            colors = colors,
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(R.string.close),
            )
        }
    }
}

/**
 * Settings button.
 */
@Composable
fun SettingsButton(
    onSettingsPressed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Same pattern as BackButton, with the settings drawable and string; no tint is set, so the
    // icon uses the current content color.
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(
            TooltipAnchorPosition.Below
        ),
        tooltip = { PlainTooltip { Text(stringResource(R.string.settings)) } },
        state = rememberTooltipState(),
    ) {
        IconButton(
            onClick = onSettingsPressed,
            modifier = modifier,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_settings),
                contentDescription = stringResource(R.string.settings),
            )
        }
    }
}
