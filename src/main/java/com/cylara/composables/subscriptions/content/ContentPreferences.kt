/*
 * Builds the screen where a user picks content interests from the groups held in a
 * ContentPreferencesViewModel's state. ContentPreferences picks a floating dialog or a full-screen
 * layout from a boolean resource, and both wrap ManageContentPreferencesContent, which adds the
 * app bar and a ContentPreferencesContainer. The container crossfades between a spinner and the
 * preference list while isLoading is set, and can add Done/Skip buttons. The list draws a header
 * and a two-column grid, and each cell's toggle flows back up as an analytics click plus
 * viewModel.onPreferenceToggled. Back presses, the close icon, dialog dismissal and Done all end
 * in requestUpdateAndClose, while isSaving shows a blocking spinner dialog.
 */
package com.cylara.composables.subscriptions.content

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.analytics.AnalyticsPageName
import com.cylara.analytics.NBCAnalytics
import com.cylara.composables.PrimaryButton
import com.cylara.composables.TextButton
import com.cylara.composables.TextStyles
import com.cylara.composables.appbars.ManagePreferencesAppBar
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.components.dropShadow
import com.cylara.composables.utils.ObserveLifecycleOnResume
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.ui.theme.SubscriptionTheme
import com.cylara.ui.theme.Blue40
import com.skydoves.landscapist.glide.GlideImage
import kotlin.math.roundToInt

/**
 * Stacks the preference list above Done/Skip buttons in a ConstraintLayout. Done delegates the
 * save-and-close to the view model and hands it onDismiss as the callback. Skip only records a
 * BACK click and calls onDismiss, so it never reaches requestUpdateAndClose. The list's height is
 * bounded by the buttons' top edge.
 */
@Composable
fun ContentPreferencesListWithButtons(
    viewModel: ContentPreferencesViewModel,
    onDismiss: () -> Unit,
    trackPageClick: (String) -> Unit,
    trackPreferenceClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // hasSelectionChanged is collected with an explicit initial value of false, so Done stays
    // disabled until the flow first emits true.
    val isDoneEnabled = viewModel.hasSelectionChanged.collectAsStateWithLifecycle(initialValue = false)
    ConstraintLayout(modifier = modifier.fillMaxSize()) {
        val (listRef, buttonsRef) = createRefs()

        ContentPreferencesList(
            viewModel = viewModel,
            trackPreferenceClick = trackPreferenceClick,
            modifier = Modifier.constrainAs(listRef) {
                top.linkTo(parent.top)
                // Linking the list bottom to the buttons' top with fillToConstraints makes the
                // list take only the space left above the buttons instead of running underneath
                // them.
                bottom.linkTo(buttonsRef.top)
                height = Dimension.fillToConstraints
            }
        )

        Buttons(
            onDone = { viewModel.requestUpdateAndClose(onDismiss) },
            onSkip = {
                trackPageClick(AnalyticsPageClickedType.BACK.value)
                onDismiss()
            },
            doneEnabled = isDoneEnabled.value,
            modifier = Modifier
                .padding(
                    horizontal = dimensionResource(R.dimen.content_preferences_padding_horizontal),
                    vertical = 0.dp,
                )
                .padding(
                    bottom = 10.dp
                )
                .constrainAs(buttonsRef) {
                    bottom.linkTo(parent.bottom)
                }
        )
    }
}

/**
 * Shows either a loading spinner or the preference list, chosen by state.isLoading through a 200
 * ms crossfade. A page view for SELECT_PREFERENCES is sent through ObserveLifecycleOnResume. When
 * showButtons is true the Done/Skip variant is used and onDismiss is forwarded to it; otherwise
 * only the list is shown and onDismiss goes unused. Page clicks and preference clicks both go to
 * the same analytics.trackPageClick.
 */
@Composable
fun ContentPreferencesContainer(
    viewModel: ContentPreferencesViewModel,
    showButtons: Boolean,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit = {},
) {
    val analytics = LocalAnalytics.current
    val state = viewModel.state.collectAsStateWithLifecycle()

    val isPreview = LocalInspectionMode.current

    ObserveLifecycleOnResume {
        analytics.trackViewPage(AnalyticsPageName.SELECT_PREFERENCES)
    }

    Crossfade(
        targetState = state.value.isLoading,
        modifier = modifier.fillMaxWidth(),
        animationSpec = tween(200),
        label = "Manage Content Preferences",
    ) { loading ->
        if (loading && !isPreview) {
            LoadingState(Modifier.fillMaxWidth())
        } else {
            if (showButtons) {
                ContentPreferencesListWithButtons(
                    viewModel = viewModel,
                    onDismiss = onDismiss,
                    trackPageClick = { analytics.trackPageClick(it) },
                    trackPreferenceClick = { analytics.trackPageClick(it) },
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                ContentPreferencesList(
                    viewModel = viewModel,
                    trackPreferenceClick = { analytics.trackPageClick(it) },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Column with a full-width Done button and a Skip text button beneath it, spaced 10 dp apart; Done
 * reflects doneEnabled.
 */
@Composable
private fun Buttons(
    onDone: () -> Unit,
    onSkip: () -> Unit,
    doneEnabled: Boolean,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        PrimaryButton(
            text = "Done",
            onClick = onDone,
            modifier = Modifier.fillMaxWidth(),
            enabled = doneEnabled
        )
        TextButton(
            text = "Skip",
            onClick = onSkip
        )
    }
}

@Composable
private fun LoadingState(
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            color = Blue40,
        )
    }
}

/**
 * Static title and subtitle; the embedded newline forces the subtitle onto two centered lines.
 */
@Composable
fun ContentPreferencesHeader(
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "What are your interests?",
            modifier = Modifier,
            style = TextStyles.subscriptionHeaderTitle(),
        )
        Text(
            text = "We use this information to create\nexperiences just for you",
            modifier = Modifier,
            style = TextStyles.subscriptionHeaderSubtitle(),
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Header followed by the grid, padded horizontally and at the bottom from dimension resources.
 * Each toggle is first reported to analytics and then passed to the view model. The event name
 * comes from formatting the SELECT_PREFERENCE template with the lowercased name. For example, a
 * template containing one %s and a name "Sports/Soccer" give the template with "sports/soccer" in
 * place of %s. The grid supplies the item's taxonomyPath as that name and the group's key as
 * categoryKey.
 */
@Composable
fun ContentPreferencesList(
    viewModel: ContentPreferencesViewModel,
    trackPreferenceClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val state = viewModel.state.collectAsStateWithLifecycle()
    Column(
        modifier = modifier.padding(
            horizontal = dimensionResource(R.dimen.content_preferences_padding_horizontal),
            vertical = 0.dp,
        ).padding(
            bottom = dimensionResource(R.dimen.content_preferences_padding_bottom)
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ContentPreferencesHeader()
        ContentPreferencesGrid(
            contentPreferences = state.value.contentPreferences,
            onPreferenceToggled = { name, categoryKey, selected ->
                val analyticsEventName = String.format(
                    AnalyticsPageClickedType.SELECT_PREFERENCE.value,
                    name.lowercase()
                )
                trackPreferenceClick(analyticsEventName)

                viewModel.onPreferenceToggled(categoryKey, selected)
            },
        )
    }
}

/**
 * Clickable 16:9 image tile that acts as a checkbox. A click calls onCheckedChange with the
 * inverse of selected, so the caller owns the state and the tile only redraws when the new
 * selected value comes back. Selection is shown three ways at once: a 2 dp stroke drawn over the
 * content, a fading 4 dp border overlay, and a crossfading checkmark. Semantics expose the title,
 * when present, as the content description along with the selected flag.
 */
@Composable
fun ContentPreferenceCell(
    selected: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    backgroundUrl: String,
    modifier: Modifier = Modifier,
    title: String? = null,
    painter: Painter? = null,
) {
    val color = Blue40
    BoxWithConstraints(
        modifier = modifier
            .aspectRatio(16f / 9f)
            .drawWithContent {
                drawContent()
                // The stroke is drawn after drawContent, so it sits on top of the image rather
                // than under it.
                if (selected) {
                    drawRect(
                        color = color,
                        style = Stroke(width = 2.dp.toPx()),
                    )
                }
            }
            .clickable(
                role = Role.Checkbox,
                onClick = { onCheckedChange(!selected) }
            )
            .semantics(
                mergeDescendants = false
            ) {
                if (title != null) contentDescription = title
                this.selected = selected
            },
    ) {
        // The constraint size is converted to whole pixels so the image URL can request an image
        // of the tile's pixel dimensions.
        val pixelsWidth = with(LocalDensity.current) {
            maxWidth.toPx().roundToInt()
        }
        val pixelsHeight = with(LocalDensity.current) {
            maxHeight.toPx().roundToInt()
        }

        // Keyed only on backgroundUrl, so the URL is built once per image address. If the cell's
        // size later changes, the first pixel width and height are kept.
        val url = remember(backgroundUrl) {
            ImageDataModel(backgroundUrl).buildUrl(
                width = pixelsWidth,
                height = pixelsHeight,
                cloudinaryCrop = CloudinaryDataModel.CloudinaryCrop.APPS_16X9,
            )
        }

        // The image is loaded with Glide using DiskCacheStrategy.ALL. The same grey placeholder
        // fills the tile both while loading and after a failure.
        GlideImage(
            imageModel = { url },
            requestBuilder = {
                Glide.with(LocalContext.current)
                    .asDrawable()
                    .apply(
                        RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
            },
            modifier = modifier,
            loading = {
                ManageContentPreferencesLoadingPlaceholder()
            },
            failure = {
                ManageContentPreferencesLoadingPlaceholder()
            }
        )

        AnimatedVisibility(
            visible = selected,
            enter = fadeIn(animationSpec = tween(200)),
            exit = fadeOut(animationSpec = tween(200)),
            label = "preference border",
        ) {
            ContentPreferenceBorder()
        }

        // The optional title is centered over the image in white, with a half-transparent black
        // blurred shadow behind the glyphs.
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                style = TextStyles.preferenceTitle().copy(
                    color = Color.White,
                    textAlign = TextAlign.Center,

                    shadow = Shadow(
                        color = Color(0x80000000),
                        blurRadius = 8f,
                    )
                ),
            )
        }

        // A 20 dp slot inset 4 dp from the bottom-end corner; the crossfade inside swaps between
        // the filled check and the empty ring.
        Box(
            modifier = Modifier
                .padding(4.dp)
                .size(20.dp)
                .align(Alignment.BottomEnd),
            contentAlignment = Alignment.Center,
        ) {
            Crossfade(
                targetState = selected,
                animationSpec = tween(200),
                label = "preference checkmark",
            ) {
                ContentPreferenceCheckmark(it)
            }
        }
    }
}

/**
 * Two-column lazy grid that flattens the groups into one item stream. For each group it emits a
 * header spanning the whole row (maxLineSpan), followed by that group's cells. Headers are keyed
 * by their text and cells by taxonomyPath, all in one key space. A repeated header, a taxonomyPath
 * shared between groups, or a header equal to some taxonomyPath makes LazyVerticalGrid reject the
 * duplicate key. Cells use the group key as content type, so composition reuse happens between
 * cells of the same group.
 */
@Composable
fun ContentPreferencesGrid(
    modifier: Modifier = Modifier,
    contentPreferences: List<ContentPreference>,
    onPreferenceToggled: (name: String, key: String, selected: Boolean) -> Unit,
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(
            top = 18.dp,
            bottom = 0.dp,
            start = 0.dp,
            end = 0.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        contentPreferences.forEach { preference ->
            item(
                key = preference.header,
                span = { GridItemSpan(maxLineSpan) }
            ) {
                Text(
                    modifier = Modifier
                        .semantics { contentDescription = preference.header }
                        .padding(
                            bottom = 4.dp,
                        ),
                    text = preference.header,
                    style = TextStyles.preferenceHeader(),
                )
            }
            items(
                items = preference.items,
                key = { it.taxonomyPath },
                contentType = { preference.key },
            ) {
                ContentPreferenceCell(
                    selected = it.checked,
                    onCheckedChange = { isChecked -> onPreferenceToggled(it.taxonomyPath, preference.key, isChecked) },
                    backgroundUrl = it.image.orEmpty(),
                    title = it.title,
                )
            }
        }
    }
}

/**
 * Entry point for managing interests. On large layouts the content floats in a dialog that ignores
 * outside taps and lifts the platform width limit; otherwise it fills the screen below the status
 * bar. Dismissing the dialog, for example by back, calls requestUpdateAndClose with no callback.
 * While isSaving is true, a second, undismissable dialog with a spinner is layered on top.
 */
@Composable
fun ContentPreferences(
    viewModel: ContentPreferencesViewModel,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier,
) {
    val state = viewModel.state.collectAsStateWithLifecycle()
    val isLargeLayout = booleanResource(R.bool.isLargeLayout)
    if (isLargeLayout) {
        Dialog(
            onDismissRequest = { viewModel.requestUpdateAndClose() },
            properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false),
        ) {
            val view = LocalView.current
            val parent = view.parent
            // The dialog window is reached through the view's parent. When that parent is not a
            // DialogWindowProvider the cast yields null and the dim change is skipped.
            val dialog = parent as? DialogWindowProvider

            // Adjust dim amount before rendering
            dialog?.window?.setDimAmount(0.1f)

            val shape = RoundedCornerShape(20.dp)
            Box(
                modifier = modifier
                    .fillMaxSize()
                    .padding(vertical = 44.dp),
                contentAlignment = Alignment.Center,
            ) {
                ManageContentPreferencesContent(
                    viewModel = viewModel,
                    analytics = analytics,
                    modifier = Modifier
                        .sizeIn(maxWidth = 465.dp, maxHeight = 746.dp)
                        .dropShadow(
                            shape,
                            Color(0x4D000000),
                            35.dp,
                            DpOffset(0.dp, 4.dp),
                            0.dp,
                        )
                        .clip(shape)
                )
            }
        }
    } else {
        ManageContentPreferencesContent(
            viewModel = viewModel,
            analytics = analytics,
            modifier = modifier
                .fillMaxSize()
                .padding(WindowInsets.statusBars.asPaddingValues()),
        )
    }

    // Back press and outside taps are both disabled, so this spinner stays until isSaving turns
    // false.
    if (state.value.isSaving) {
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
            ),
        ) {
            CircularProgressIndicator()
        }
    }
}

/**
 * Themed scaffold with the manage-interests app bar over a white preference container without
 * buttons. The enabled BackHandler and the close icon both call requestUpdateAndClose; only the
 * close icon also records a BACK click. The container is offset by the scaffold's top padding
 * only.
 */
@Composable
private fun ManageContentPreferencesContent(
    viewModel: ContentPreferencesViewModel,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier,
) {
    BackHandler(enabled = true) {
        viewModel.requestUpdateAndClose()
    }

    SubscriptionTheme {
        Scaffold(
            modifier = modifier,
            topBar = {
                ManagePreferencesAppBar(
                    header = stringResource(id = R.string.profile_manage_interests_title),
                    onClose = {
                        analytics.trackPageClick(AnalyticsPageClickedType.BACK.value)
                        viewModel.requestUpdateAndClose()
                    }
                )
            }
        ) { innerPadding ->
            ContentPreferencesContainer(
                viewModel = viewModel,
                showButtons = false,
                modifier = Modifier
                    .padding(top = innerPadding.calculateTopPadding())
                    .fillMaxSize()
                    .background(Color.White),
            )
        }
    }
}

/** Grey box shown while a preference image loads or when it fails. */
@Composable
private fun ManageContentPreferencesLoadingPlaceholder() {
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFFE0E0E0)))
}

/** Accent frame around a selected preference. */
@Composable
private fun ContentPreferenceBorder() {
    Box(modifier = Modifier.fillMaxSize().border(4.dp, Blue40))
}

/** Filled accent check for a selected preference, an empty ring otherwise. */
@Composable
private fun ContentPreferenceCheckmark(selected: Boolean) {
    if (selected) {
        Icon(imageVector = Icons.Filled.CheckCircle, contentDescription = null, tint = Blue40)
    } else {
        // The empty ring matches the 20 dp slot, so the crossfade swaps two elements of the same
        // size.
        Box(modifier = Modifier.size(20.dp).border(2.dp, Color.White, CircleShape))
    }
}
