/*
 * Builds the subscriber tab screen from a SubscriberTabViewModel. It collects the view model's
 * current page and view state, then renders a fixed light-themed layout: an app bar, an ad-free
 * note, a row of page buttons, and a pull-to-refresh list of modules. Choosing a page button calls
 * setCurrentPage, and pulling to refresh calls loadContent; both feed back into the collected
 * state and cause recomposition. Each module is drawn by a renderer chosen by its runtime type.
 * Tapping the subscription banner records an analytics event and posts a Subscriptions event on
 * the app event bus.
 */
package com.cylara.composables.subscribertab

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cylara.R
import com.cylara.composables.ModuleSpacing
import com.cylara.composables.SubscriberTabTestTags
import com.cylara.composables.TextStyles
import com.cylara.composables.OfflineScreen
import com.cylara.composables.persistedLazyListState
import com.cylara.composables.modules.HorizontalVideoModuleItem
import com.cylara.composables.modules.PodcastModuleItem
import com.cylara.composables.modules.SubscriptionBannerModuleItem
import com.cylara.composables.modules.VerticalVideoModuleItem
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.composables.vectors.icons.CheckedCircleIconOn
import com.cylara.fragments.BaseProfileFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.modules.HorizontalVideoModule
import com.cylara.model.modules.LocalNewsModule
import com.cylara.model.modules.Module
import com.cylara.model.modules.PodcastModule
import com.cylara.model.modules.SubscriptionBannerModule
import com.cylara.model.modules.VerticalVideoModule
import com.cylara.ui.theme.NewsTheme
import com.cylara.ui.theme.Blue40
import com.cylara.utils.DarkThemeUtil

/**
 * Screen entry point; isDockedPlayerVisible only affects the bottom content padding of the module
 * list.
 */
@Composable
fun SubscriberTabScreen(
    viewModel: SubscriberTabViewModel,
    isDockedPlayerVisible: Boolean,
) {
    // Both flows are collected with lifecycle awareness, so collection pauses while the lifecycle
    // is below started and each new emission recomposes this function.
    val currentPage by viewModel.currentPage.collectAsStateWithLifecycle()
    val viewState by viewModel.viewState.collectAsStateWithLifecycle()

    val pullToRefreshState = rememberPullToRefreshState()

    // Bottom padding for the list: when the docked player is visible it is the player's max height
    // plus the bottom nav height, so the last module can scroll clear of both; otherwise Podcasts
    // gets 0.dp and every other page 10.dp. For example, a Podcasts page with the player visible
    // still gets the full player-plus-nav padding.
    val endContentPadding = if (isDockedPlayerVisible) {
        dimensionResource(R.dimen.docked_audio_player_max_height) + dimensionResource(R.dimen.bottom_nav_height)
    } else {
        if (currentPage is SubscriberPage.Podcasts) 0.dp else 10.dp
    }

    val topPadding = 10.dp

    // Remembered with viewModel as key, so onRefresh gets the same lambda instance across
    // recompositions and a new one only when the view model instance changes.
    val loadContent = remember(viewModel) {
        { viewModel.loadContent() }
    }
    // Read with safe calls, so when subscriptionBannerData is null both banner texts are null and
    // are passed to the banner as null.
    val bannerMessage = viewModel.subscriptionBannerData?.bannerMessage
    val bannerButton = viewModel.subscriptionBannerData?.buttonText

    // Forces the light palette for everything inside, matching the DarkThemeUtil call below.
    NewsTheme(darkTheme = false) {
        // The Scaffold itself is padded by the status bar height, which is why SubscriberAppBar is
        // given zero window insets.
        Scaffold(
            modifier = Modifier.padding(top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()),
            topBar = {
                SubscriberAppBar()
            },
            bottomBar = {
            },
        ) { innerPadding ->
            // This screen is always shown in light theme
            DarkThemeUtil.setDarkTheme(false)
            // Only the top inner padding is applied; the bottom bar slot is empty, and bottom
            // spacing comes from the list's content padding instead.
            Column(
                modifier = Modifier
                    .padding(top = innerPadding.calculateTopPadding())
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Shown in every state, including offline and loading.
                AdFreeDescription(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = dimensionResource(id = R.dimen.gutter))
                        .padding(bottom = 16.dp),
                )
                // The page selector is hidden while offline, so the user cannot switch pages until
                // connectivity returns.
                if (!viewState.isOffline) {
                    Row(
                        modifier = Modifier
                            .horizontalScroll(rememberScrollState())
                            .fillMaxWidth()
                            .padding(horizontal = dimensionResource(R.dimen.gutter))
                            .padding(bottom = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Every page except the last gets 10.dp end padding; with three pages,
                        // indices 0 and 1 get 10.dp and index 2 gets 0.dp, so the scrolling row
                        // ends flush with its gutter.
                        SubscriberTabViewModel.pages.forEachIndexed { index, page ->
                            val pageIsSelected = page == currentPage
                            // Selection is decided by equality with currentPage; tapping a button
                            // only asks the view model to change the page, and the highlight moves
                            // when the collected currentPage updates.
                            PageButton(
                                title = page.title,
                                selected = pageIsSelected,
                                onClick = { viewModel.setCurrentPage(page) },
                                icon = page.icon,
                                modifier = Modifier.padding(end = if (index == SubscriberTabViewModel.pages.lastIndex) 0.dp else 10.dp),
                            )
                        }
                    }
                }
                // The refresh indicator is driven by viewState.isLoading, so it keeps spinning
                // until the view model clears that flag after loadContent.
                PullToRefreshBox(
                    isRefreshing = viewState.isLoading,
                    onRefresh = loadContent,
                    modifier = Modifier
                        .fillMaxSize()
                        .testTag("pull-to-refresh-box"),
                    state = pullToRefreshState,
                    indicator = {
                        PullToRefreshDefaults.Indicator(
                            state = pullToRefreshState,
                            isRefreshing = viewState.isLoading,
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .testTag("loading-indicator"),
                            color = colorResource(R.color.swipe_refresh_spinner),
                        )
                    },
                ) {
                    // Order matters: loading is checked before offline, so if both flags are set
                    // only the refresh indicator is visible and no offline screen is shown.
                    when {
                        viewState.isLoading -> {
                            // nothing shown while loading
                        }
                        // The offline screen sits inside the refresh box, so a pull gesture still
                        // triggers loadContent from here.
                        viewState.isOffline -> OfflineScreen()
                        else -> {
                            // Podcasts uses a plain remembered list state, while every other page
                            // passes its title to persistedLazyListState, so each non-podcast page
                            // gets its own state keyed by that title.
                            val listState = if (currentPage == SubscriberPage.Podcasts) rememberLazyListState() else persistedLazyListState(currentPage.title)
                            LazyColumn(
                                state = listState,
                                contentPadding = PaddingValues(top = topPadding, bottom = endContentPadding),
                            ) {
                                // LocalNewsModule items are keyed by their lastUpdated value and
                                // all others by position, and contentType is the module's class
                                // name so Compose reuses item compositions only between modules of
                                // the same type. Any two items must have distinct keys, because
                                // LazyColumn rejects duplicate keys.
                                itemsIndexed(
                                    viewState.modules,
                                    key = { index, module -> if (module is LocalNewsModule) module.lastUpdated else index },
                                    contentType = { _, module -> module::class.java.simpleName },
                                ) { index, module ->
                                    ModuleSpacing.ModuleSpacingWrapper(
                                        module as Module,
                                        viewState.modules.getOrNull(index + 1) as Module?,
                                        index,
                                        false, // End Spacing already added via content padding
                                    ) {
                                        // Dispatch by runtime type; any module type not listed
                                        // here renders nothing and only logs a warning with its
                                        // class name under the SUBSCRIBER_TAB tag.
                                        when (module) {
                                            is HorizontalVideoModule -> HorizontalVideoModuleItem(module = module)

                                            is SubscriptionBannerModule -> SubscriptionBannerModuleItem(
                                                title = bannerMessage,
                                                buttonLabel = bannerButton,
                                                modifier = Modifier.padding(dimensionResource(R.dimen.spacing_large)),
                                                onSubscribeClick = {
                                                    AppModule.eventTracker.trackSubscribeButtonClick(currentPage.analyticsLocation)

                                                    AppModule.eventBus.post(
                                                        BaseProfileFragment.Subscriptions(flow = SubscriptionFlow.FreeToSubscribed.value),
                                                    )
                                                },
                                            )

                                            is VerticalVideoModule -> VerticalVideoModuleItem(module = module)
                                            is PodcastModule -> PodcastModuleItem(module, true)

                                            else -> NBCLog.w("SUBSCRIBER_TAB", module::class.java.simpleName)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders the top app bar for the Subscriber screen.
 *
 * Adapts its height and horizontal padding based on whether the content is
 * running in a layout inspection (preview) mode. In preview mode the height
 * and padding values are left unspecified.
 *
 * This composable uses:
 * - `LocalInspectionMode` to detect preview context
 * - `dimensionResource` for layout dimensions in non-preview mode
 * - Zero window insets
 *
 * @param modifier Optional [Modifier] applied to the top app bar.
 */
@Composable
fun SubscriberAppBar(modifier: Modifier = Modifier) {
    // In preview, Dp.Unspecified is used for the maximum height, so the bar's height is not capped
    // there.
    val isLayoutInspection = LocalInspectionMode.current
    val appBarHeight = if (isLayoutInspection) Dp.Unspecified else dimensionResource(R.dimen.actionBarHeight)
    val horizontalAppBarPadding = if (isLayoutInspection) Dp.Unspecified else dimensionResource(R.dimen.actionBarHorizontalPadding)
    // Zero insets keep TopAppBar from adding its default status bar inset on top of the padding
    // the Scaffold already applies.
    val insets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp)
    TopAppBar(
        title = { Text("Subscribe") },
        modifier = modifier
            .heightIn(max = appBarHeight)
            .fillMaxWidth()
            .padding(horizontal = horizontalAppBarPadding),
        actions = {},
        windowInsets = insets,
    )
}

/**
 * Displays a horizontal row containing an ad-free subscription message
 * alongside a checkmark icon.
 *
 * The layout consists of:
 * - An [Icon] representing subscription benefits (ad-free).
 * - A [Text] describing the ad-free experience.
 *
 * The icon and text are vertically centered and aligned to the start
 * of the row.
 *
 * @param modifier Optional [Modifier] used to customize the layout of
 * the description row.
 */
@Composable
fun AdFreeDescription(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is null because the icon is decorative; the text next to it
        // carries the message for accessibility services.
        Icon(
            imageVector = CheckedCircleIconOn,
            contentDescription = null,
            modifier = Modifier.padding(end = 4.dp),
            tint = Blue40,
        )
        Text(
            text = "Ad-free with your subscription",
            style = TextStyles.subscriberPageText(),
        )
    }
}

/**
 * Draws one rounded, selectable page tab with an optional leading icon and the title. Its test
 * tags are built from the title, so each title must be unique for the tags to be unique.
 */
@Composable
fun PageButton(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
) {
    // An unselected tab uses a light grey background with blue icon and black text; a selected tab
    // uses Blue40 with white content.
    val tabBackground = if (selected) Blue40 else Color(0xFFE5E5E5)
    // Modifier order matters: clip comes before background and selectable, so both the fill and
    // the ripple follow the rounded shape, and the padding comes after selectable, so the whole
    // padded area responds to taps. The final semantics call merges the icon and text into one
    // accessibility node and also sets the Button role alongside the Tab role given to selectable.
    Row(
        modifier = modifier
            .clip(shape = RoundedCornerShape(5.dp))
            .background(color = tabBackground)
            .selectable(
                selected = selected,
                onClick = onClick,
                role = Role.Tab,
            )
            .testTag(SubscriberTabTestTags.subTab(title))
            .padding(
                horizontal = 8.dp,
                vertical = 6.dp,
            )
            .semantics(mergeDescendants = true) { role = Role.Button },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When no icon is passed, the tab shows only its title and no icon test tag exists.
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 4.dp)
                    .testTag(SubscriberTabTestTags.subTabIcon(title)),
                tint = if (selected) Color.White else Blue40,
            )
        }
        // The text colour follows the same selected/unselected rule as the icon tint, so it stays
        // readable on either background.
        Text(
            text = title,
            color = if (selected) Color.White else Color.Black,
            style = TextStyles.subscriberPageText(),
        )
    }
}
