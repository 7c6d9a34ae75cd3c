/*
 * Renders a saved-articles screen from a SavedArticlesViewModel.UiState, either full screen or,
 * when the isLargeLayout boolean resource is true, as a floating card inside a dialog.
 * ManageSavedArticles picks the container and passes the articles, the refresh flag and the
 * callbacks to SavedArticlesScreen, which puts a top bar with a close button above
 * SavedArticlesContent. That content cross-fades between a spinner while the list is null and a
 * pull-to-refresh area. The pull-to-refresh area holds either an empty message or a lazy list of
 * rows. Each row builds a square image URL from the story tease and reports taps through
 * onArticleSelected, while the state itself stays with the caller and is only read here.
 */
package com.cylara.composables.favorites

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.cylara.R
import com.cylara.composables.CloseButton
import com.cylara.composables.ComposableUtils
import com.cylara.composables.ManageSavedArticlesTestTags
import com.cylara.composables.SubscriberBadge
import com.cylara.composables.TextStyles
import com.cylara.composables.profile.bottomBorder
import com.cylara.composables.subscriptions.components.dropShadow
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.model.structures.Story
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.Grey40
import com.cylara.ui.theme.Grey50
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * Stateless entry point: state.articles and state.isRefreshing are only read here, and every user
 * action is reported back through the three callbacks.
 */
@Composable
fun ManageSavedArticles(
    state: SavedArticlesViewModel.UiState,
    onClosePressed: () -> Unit,
    onArticleSelected: (Story) -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The resource can differ by device configuration, so the same call shows a dialog card on
    // some screens and a full-screen view on others.
    if (booleanResource(id = R.bool.isLargeLayout)) {
        // Clicks outside do not dismiss, so the dialog closes through onDismissRequest (a back
        // press, by default) or the close button; usePlatformDefaultWidth false lets the inner Box
        // span the whole window instead of the platform's default dialog width.
        Dialog(
            onDismissRequest = onClosePressed,
            properties =
                DialogProperties(
                    dismissOnClickOutside = false,
                    usePlatformDefaultWidth = false,
                ),
        ) {
            val view = LocalView.current
            // The safe cast leaves the dim unchanged when the view's parent is not a
            // DialogWindowProvider; when it is, the window behind the card is only lightly dimmed.
            val parent = view.parent as? DialogWindowProvider
            parent?.window?.setDimAmount(.1f)
            val dialogShape = RoundedCornerShape(20.dp)
            // The 44.dp vertical padding keeps the card off the window edges: in a 600.dp-tall
            // window the card can be at most 512.dp tall, while in a 1000.dp window the 746.dp cap
            // from sizeIn applies instead.
            Box(
                modifier =
                    modifier
                        .fillMaxSize()
                        .padding(horizontal = 0.dp, vertical = 44.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The shadow and the final clip both use the same 20.dp rounded shape, so the
                // shadow's outline matches the card whose Scaffold content is cut to rounded
                // corners.
                SavedArticlesScreen(
                    list = state.articles,
                    onClosePressed = onClosePressed,
                    onArticleSelected = onArticleSelected,
                    onRefresh = onRefresh,
                    modifier =
                        Modifier
                            .sizeIn(maxWidth = 465.dp, maxHeight = 746.dp)
                            .dropShadow(
                                dialogShape,
                                Color(0x4D000000),
                                35.dp,
                                DpOffset(0.dp, 4.dp),
                                0.dp,
                            ).clip(dialogShape),
                    isRefreshing = state.isRefreshing,
                )
            }
        }
    } else {
        // On other layouts the screen fills the caller's space directly, with no dialog window,
        // shadow or size cap.
        SavedArticlesScreen(
            list = state.articles,
            onClosePressed = onClosePressed,
            onArticleSelected = onArticleSelected,
            onRefresh = onRefresh,
            modifier = modifier.fillMaxSize(),
            isRefreshing = state.isRefreshing,
        )
    }
}

/**
 * One row: a square thumbnail of side size with an optional subscriber badge, then the headline
 * beside it; the whole row is a single click target and a single accessibility node described by
 * the headline.
 */
@Composable
private fun SavedArticleItem(
    story: Story,
    onClick: (Story) -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 100.dp,
) {
    // Remembered so the same interaction source, and the ripple it drives, persists across
    // recompositions of the row.
    val interactionSource = remember { MutableInteractionSource() }
    val rippleEffect = ripple(bounded = true, color = Blue40)
    Row(
        modifier =
            modifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = rippleEffect,
                ) { onClick(story) }.semantics(mergeDescendants = true) { contentDescription = story.headline ?: "" },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The same value is passed as width and height, so the requested image is square, matching
        // the size-by-size box the thumbnail is drawn in.
        val cropSize = ComposableUtils.dpToPx(size)
        val url =
            ImageDataModel(story.tease).buildUrl(
                cropSize, cropSize,
                AIMSDataModel.AIMSMode.SMART_T_CROP, CloudinaryDataModel.CloudinaryCrop.FIT,
            )
        Box(contentAlignment = Alignment.TopStart) {
            // The request caches both the source and the resized image on disk and cross-fades the
            // bitmap in; ContentScale.Fit keeps the whole image inside the box, so a non-square
            // result leaves empty margins rather than being cropped.
            GlideImage(
                imageModel = { url },
                modifier = Modifier.size(size),
                requestBuilder = {
                    Glide
                        .with(LocalContext.current)
                        .asBitmap()
                        .apply(
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL),
                        ).transition(
                            BitmapTransitionOptions.withCrossFade(),
                        )
                },
                imageOptions = ImageOptions(contentScale = ContentScale.Fit),
                previewPlaceholder = R.drawable.dark_fallback1_1,
            )
            // Comparing with true treats a null isGated like false, so the badge appears only for
            // stories explicitly marked gated; the TopStart alignment pins it to the thumbnail's
            // corner.
            if (story.isGated == true) {
                SubscriberBadge(Modifier.padding(start = 4.dp, top = 4.dp), false, false)
            }
        }
        // Aligned to Top so the headline starts level with the thumbnail instead of being centered
        // by the Row; long headlines are cut to two lines with an ellipsis.
        Text(
            story.headline.orEmpty(),
            modifier = Modifier.fillMaxWidth().align(Alignment.Top),
            color = Color.Black,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = TextStyles.preferenceTitle(),
        )
    }
}

/**
 * Spinner shown while the article list is null; the 40.dp padding keeps it clear of the edges.
 */
@Composable
private fun LoadingState(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.padding(40.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = Blue40)
    }
}

/**
 * The column carries the message as one merged node, so screen readers announce it once; the
 * bookmark image is decorative and has no description of its own.
 */
@Composable
private fun EmptyState(modifier: Modifier = Modifier) {
    val emptyDescription = stringResource(R.string.saved_articles_empty_description)
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(top = 50.dp)
                .semantics(mergeDescendants = true) {
                    this.contentDescription = emptyDescription
                },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        Image(painter = painterResource(R.drawable.ic_empty_bookmark), contentDescription = null)
        Text(
            text = emptyDescription,
            color = Grey50,
            fontSize = 18.sp,
            style = TextStyles.preferenceTitle(),
        )
    }
}

/**
 * Chooses between three states: a null list gives the spinner, an empty list gives EmptyState and
 * any other list gives SavedArticlesList, with the last two both wrapped in pull-to-refresh.
 */
@Composable
private fun SavedArticlesContent(
    list: List<Story>?,
    onArticleSelected: (Story) -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    isRefreshing: Boolean = false,
) {
    // A 300 ms fade-in and fade-out run together whenever list changes, for example from null to
    // the loaded articles; the content lambda reads state rather than list, so the outgoing frame
    // keeps showing its own value during the fade.
    AnimatedContent(
        targetState = list,
        modifier,
        transitionSpec = {
            fadeIn(animationSpec = tween(300)) togetherWith
                fadeOut(animationSpec = tween(300))

        },
    ) { state ->
        // A null list means the articles are still loading
        if (state == null) {
            LoadingState(
                Modifier
                    .testTag("manage-saved-articles-content-loading")
                    .fillMaxSize()
                    .padding(horizontal = 20.dp),
            )
        } else {
            // One state object feeds both the box and its indicator, so the spinner follows the
            // user's drag; isRefreshing from the caller keeps it visible until the caller reports
            // the refresh as finished.
            val pullToRefreshState = rememberPullToRefreshState()
            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = onRefresh,
                modifier = Modifier.fillMaxSize(),
                state = pullToRefreshState,
                indicator = {
                    PullToRefreshDefaults.Indicator(
                        state = pullToRefreshState,
                        isRefreshing = isRefreshing,
                        modifier = Modifier.align(Alignment.TopCenter),
                        color = colorResource(R.color.swipe_refresh_spinner),
                    )
                },
            ) {
                if (state.isEmpty()) {
                    // verticalScroll gives the empty view a scrollable child, which
                    // PullToRefreshBox needs to detect the pull through nested scrolling; without
                    // it an empty list could not be refreshed.
                    EmptyState(
                        Modifier
                            .testTag("manage-saved-articles-content-empty")
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState()),
                    )
                } else {
                    SavedArticlesList(
                        state,
                        onArticleSelected,
                        Modifier.testTag("manage-saved-articles-content-list").fillMaxSize(),
                    )
                }
            }
        }
    }
}

/**
 * Lazy list of SavedArticleItem rows with 20.dp side padding and 10.dp gaps; each row also draws a
 * 1.dp Grey40 bottom border, with 12.dp of padding below its content.
 */
@Composable
private fun SavedArticlesList(
    list: List<Story>,
    onArticleSelected: (Story) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier,
        contentPadding = PaddingValues(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Keys use the story id when present and fall back to the position, so a story with no id
        // at index 3 gets the key article_3; rows with ids keep their identity when the list
        // reorders.
        itemsIndexed(
            list,
            key = { index, article -> article.id ?: "article_$index" },
        ) { index, story ->
            val onArticleSelected =
                remember(
                    onArticleSelected,
                    story,
                ) { { newStory: Story -> onArticleSelected(story) } }
            // onClick is the wrapper remembered just above, rebuilt only when the callback or
            // story changes; it ignores its argument and passes this row's story, and the test tag
            // likewise uses the id or, lacking one, the index.
            SavedArticleItem(
                story = story,
                onClick = onArticleSelected,
                modifier =
                    Modifier
                        .testTag(ManageSavedArticlesTestTags.articleItem(story.id ?: index.toString()))
                        .fillMaxWidth().bottomBorder(Grey40, 1.dp).padding(bottom = 12.dp),
            )
        }
    }
}

/**
 * Wraps the content in a white Scaffold with the close-only top bar; WindowInsets(0) stops the
 * Scaffold adding system bar insets, so innerPadding reflects only the top bar and the content
 * sits directly below it.
 */
@Composable
private fun SavedArticlesScreen(
    list: List<Story>?,
    onClosePressed: () -> Unit,
    onArticleSelected: (Story) -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    isRefreshing: Boolean = false,
) {
    Scaffold(
        modifier = modifier.testTag("manage-saved-articles-screen"),
        topBar = {
            SavedArticlesTopBar(onClosePressed = onClosePressed)
        },
        containerColor = Color.White,
        contentColor = Color.Black,
        contentWindowInsets = WindowInsets(0),
    ) { innerPadding ->
        SavedArticlesContent(
            list = list,
            onArticleSelected = onArticleSelected,
            onRefresh = onRefresh,
            modifier =
                Modifier
                    .testTag("manage-saved-articles-content")
                    .padding(innerPadding),
            isRefreshing = isRefreshing,
        )
    }
}

/**
 * Top bar with an empty title and a single close action on the trailing side, drawn on white with
 * black content colors.
 */
@Composable
private fun SavedArticlesTopBar(onClosePressed: () -> Unit) {
    CenterAlignedTopAppBar(
        modifier = Modifier,
        title = {},
        actions = { CloseButton(onClosePressed) },
        colors =
            TopAppBarDefaults.topAppBarColors(
                containerColor = Color.White,
                navigationIconContentColor = Color.Black,
                titleContentColor = Color.Black,
                actionIconContentColor = Color.Black,
            ),
    )
}
