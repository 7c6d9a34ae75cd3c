/*
 * Builds the app's transparent top bar with an optional back button and tooltip, a branding title,
 * account and subscribe actions, an optional share button, and a small badge naming the active
 * config tier when it is not production. MainAppBar takes the ModelStore from Koin. It takes the
 * TierPreference and the account status flow from Koin or AppModule, except in inspection mode,
 * where preview values stand in. It then passes the show flags and callbacks down to child
 * composables. The title path runs Title, then BrandingHeader, which picks a remote logo loaded
 * through Glide, then a text label, then a bundled drawable. The badge is drawn over the bar by
 * stacking both in one Box.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.cylara.composables.appbars

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.cylara.R
import com.cylara.composables.AccountToolbarActions
import com.cylara.composables.AccountToolbarState
import com.cylara.composables.ComposableUtils
import com.cylara.composables.ShareButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.MockBedrockRepository
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.injection.AppModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.BrandingData
import com.cylara.model.structures.Config
import com.cylara.model.structures.TierPreference
import com.cylara.ui.theme.FoundersGroteskMono
import com.cylara.ui.theme.Red50
import com.cylara.views.BrandingClickListener
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage
import org.koin.compose.koinInject

/**
 * Draws the TopAppBar and the tier badge as siblings in a Box, so the badge overlays the bar and
 * does not take part in its layout.
 */
@Composable
fun MainAppBar(
    showTitle: Boolean,
    showProfile: Boolean,
    showBack: Boolean,
    showSignIn: Boolean,
    showShare: Boolean,
    title: String?,
    data: BrandingData?,
    onSubscribePressed: () -> Unit,
    onProfilePressed: () -> Unit,
    onBackPressed: () -> Unit,
    onSharePressed: () -> Unit,
    modifier: Modifier = Modifier,
    inspectionMode: Boolean = LocalInspectionMode.current
) {
    // Injected even in inspection mode. Outside previews it is read only for the subscription
    // banner's button text, which falls back to the string resource when the banner or its text is
    // null.
    val store: ModelStore = koinInject()

    Box(contentAlignment = Alignment.TopStart) {
        // Null means no badge is drawn. The resume effect below sets it, so it stays null until
        // the first resume.
        var tierBadgeText by remember { mutableStateOf<String?>(null) }
        // In previews no preference is injected, so the tier falls back to PROD and the badge
        // stays hidden.
        val tierPreference = if (inspectionMode) null else koinInject<TierPreference>()

        // Refresh badge when returning from background; null when production (no badge).
        LifecycleResumeEffect(LocalLifecycleOwner.current.lifecycle) {
            // For example, a current tier other than PROD shows that tier's value string as the
            // badge text, while a null preference or null current tier counts as PROD and clears
            // the badge.
            val tier = tierPreference?.currentTier ?: Config.Tier.PROD
            tierBadgeText = if (tier == Config.Tier.PROD) null else tier.value
            // LifecycleResumeEffect requires this block. Nothing is registered on resume, so there
            // is nothing to undo.
            onPauseOrDispose {}
        }

        // The container is transparent and only the navigation icon is forced white. Title and
        // action colors are left unspecified, so the child composables set their own. Only
        // horizontal navigation-bar insets are applied, so the bar does not pad for the status
        // bar. In the actions, the account status flow is collected with lifecycle awareness and
        // handed to AccountToolbarActions along with the subscribe and profile flags and
        // callbacks.
        TopAppBar(
            title = { if (showTitle) Title(title = title, data = data) },
            modifier = modifier,
            navigationIcon = {
                if (showBack) {
                    // One string serves as both the tooltip text and the icon's content
                    // description, so screen readers and the tooltip stay in agreement.
                    val toolTipText = stringResource(R.string.back)
                    TooltipBox(positionProvider = TooltipDefaults.rememberTooltipPositionProvider(TooltipAnchorPosition.Below),
                        tooltip = {
                            PlainTooltip {
                                Text(toolTipText)
                            }
                        },
                        state = rememberTooltipState()
                    ) {
                        IconButton(onClick = onBackPressed) {
                            Icon(
                                Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = toolTipText
                            )
                        }
                    }
                }
            },
            actions = {
                val subscribeButtonText = if (inspectionMode) stringResource(R.string.toolbar_subscribe_button_text)
                    else store.appConfig.subscriptionBanner?.buttonText
                        ?: stringResource(R.string.toolbar_subscribe_button_text)
                val accountStatusFlow = if (inspectionMode) MockBedrockRepository.accountStatus
                    else AppModule.bedrockRepository.accountStatus
                val status = accountStatusFlow.collectAsStateWithLifecycle().value
                AccountToolbarActions(
                    status,
                    Modifier,
                    state = AccountToolbarState(
                        buttonText = subscribeButtonText,
                        showSubscribeButton = showSignIn,
                        showProfileButton = showProfile,
                        onSubscribeClick = onSubscribePressed,
                        onProfileClick = onProfilePressed
                    )
                )
                if (showShare) {
                    // Added only together with the share button, so there is no trailing gap when
                    // sharing is hidden.
                    Spacer(Modifier.width(8.dp))
                    // Tinted white to match the navigation icon on the transparent bar.
                    ShareButton(
                        Color.White,
                        onClick = onSharePressed,
                        Modifier
                    )
                }
            },
            windowInsets = NavigationBarDefaults.windowInsets.only(WindowInsetsSides.Horizontal),
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent,
                navigationIconContentColor = Color.White,
                titleContentColor = Color.Unspecified,
                actionIconContentColor = Color.Unspecified
            )
        )

        // Anchored at the bottom start of the Box. The start inset is 56dp when the back icon is
        // shown, to clear it, and 16dp otherwise, with 8dp lifted from the bottom edge.
        FeedTierBadge(
            text = tierBadgeText,
            modifier = Modifier
                .padding(
                    start = if (showBack) 56.dp else 16.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 8.dp
                )
                .align(Alignment.BottomStart)
        )
    }
}

@Composable
private fun FeedTierBadge(text: String?, modifier: Modifier = Modifier) {
    // Returning early emits nothing, so a null text takes no space at all.
    if (text == null) return
    Box(
        modifier = modifier
            .background(color = Red50)
            .padding(horizontal = 4.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // White 8sp monospace text on a Red50 fill, padded 4dp by 2dp.
        Text(
            text = text,
            fontSize = 8.sp,
            fontFamily = FoundersGroteskMono,
            style = TextStyle(color = Color.White, fontWeight = FontWeight.Normal)
        )
    }
}

/**
 * Chooses one of three title forms and builds a single accessibility label that is shared by the
 * logo and text forms.
 */
@Composable
private fun BrandingHeader(text: String?, data: BrandingData?, width: Dp, modifier: Modifier = Modifier) {
    // Only the negative logo variant is consulted. A null branding, a null logo or a null URL all
    // yield null here.
    val logoUrl = data?.negativeLogo?.getLogoUrl()
    // Prefers the branding's own label over the title. If both are null, only the header label is
    // used.
    val accessibilityLabel = stringResource(R.string.accessibility_label_header) + " " + (data?.accessibilityLabel ?: text ?: "")
    // The logo wins even when a title is also given, and empty strings count as absent. For
    // example, a null branding with title "World" renders text labelled with the header string, a
    // space, then "World".
    when {
        !logoUrl.isNullOrEmpty() -> {
            BrandingHeaderWithLogo(
                logoUrl, data, maxPictureWidth = width,
                modifier = modifier.testTag("branding-header-with-logo"),
                accessibilityLabel = accessibilityLabel,
            )
        }
        !text.isNullOrEmpty() -> {
            BrandingHeaderWithText(
                text, modifier = modifier.testTag("branding-header-with-text"),
                accessibilityLabel = accessibilityLabel
            )
        }
        else -> {
            // Last resort when there is neither a logo URL nor a title. It has no content
            // description, so accessibility services treat it as decorative. It is bounded to the
            // available width and 20dp high.
            Image(
                painter = painterResource(R.drawable.brarelia),
                contentDescription = null,
                modifier = modifier
                    .padding(horizontal = 0.dp, vertical = 4.dp)
                    .widthIn(max = width)
                    .height(20.dp),
                contentScale = ContentScale.Fit
            )
        }
    }
}

/**
 * Loads the branding logo at a size matched to its slot and makes it tappable to open the
 * branding's click action.
 */
@Composable
private fun BrandingHeaderWithLogo(
    imageUrl: String?, data: BrandingData?, maxPictureWidth: Dp, modifier: Modifier = Modifier, accessibilityLabel: String = ""
) {

    // Converting the dp bounds to pixels lets buildUrl request an image no larger than the maximum
    // width by a 20dp height, scaled to fit without cropping.
    val maxWidthPx = ComposableUtils.dpToPx(maxPictureWidth)
    val maxHeightPress = ComposableUtils.dpToPx(20.dp)
    val correctUrl = ImageDataModel(imageUrl).buildUrl(
        maxWidthPx, maxHeightPress, AIMSDataModel.AIMSMode.SCALE_TO_FIT, CloudinaryDataModel.CloudinaryCrop.FULL_SIZE
    )
    val landscapistOption = ImageOptions(
        contentScale = ContentScale.Fit
    )
    // Shown only where Landscapist renders previews instead of loading the URL.
    val painter = R.drawable.nbc_news_logo_on_light

    // The request is a Glide bitmap load that caches both source and transformed results on disk
    // and cross-fades in. While loading nothing is drawn. On failure the branding's accessibility
    // label appears as 14sp secondary-colored text, or an empty string if it is null.
    GlideImage(
        imageModel = { correctUrl },
        modifier = modifier
            .semantics(mergeDescendants = false) {
                // An empty label leaves the content description unset rather than setting it to
                // blank.
                if (accessibilityLabel.isNotEmpty()) {
                    contentDescription = accessibilityLabel
                }
            }
            .widthIn(max = maxPictureWidth)
            .height(20.dp)
            .clickable {
                // A new listener is built on each tap from the current branding data and is called
                // with a null argument.
                BrandingClickListener(data).onClick(null)
            },
        requestBuilder = {
            Glide
                .with(LocalContext.current)
                .asBitmap()
                .apply(
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                )
                .transition(BitmapTransitionOptions.withCrossFade())
        },
        imageOptions = landscapistOption,
        loading = { },
        previewPlaceholder = painter,
        failure = {
            Text(text = data?.accessibilityLabel ?: "", color = colorResource(R.color.secondary_text), fontSize = 14.sp)
        }
    )
}

/**
 * Text fallback used when there is a title but no logo URL. It carries the same accessibility
 * label as the logo form.
 */
@Composable
private fun BrandingHeaderWithText(text: String, modifier: Modifier = Modifier, accessibilityLabel: String = "") {
    // The base branding style is overridden to white 20sp with zero letter spacing and a line
    // height equal to the font size.
    Text(
        text = text,
        modifier.semantics {
            if (accessibilityLabel.isNotEmpty()) {
                contentDescription = accessibilityLabel
            }
        },
        textAlign = TextAlign.Start,
        style = TextStyles.brandingHeader().copy(
            color = Color.White, fontSize = 20.sp, letterSpacing = 0.sp, lineHeight = 20.sp
        )
    )
}

/**
 * Limits the title to the actionBarHeight dimension and passes the width left by the navigation
 * icon and actions down as the logo's maximum width.
 */
@Composable
private fun Title(modifier: Modifier = Modifier, title: String? = null, data: BrandingData? = null) {
    BoxWithConstraints(
        modifier.heightIn(max = dimensionResource(R.dimen.actionBarHeight))
    ) {
        // Centered vertically at the start, with 8dp of end padding keeping the branding clear of
        // the action buttons.
        BrandingHeader(
            title, data, width = maxWidth, modifier = Modifier.align(Alignment.CenterStart).padding(end = 8.dp)
        )
    }
}
