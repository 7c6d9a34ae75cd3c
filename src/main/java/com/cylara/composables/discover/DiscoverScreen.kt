/*
 * Renders the Discover tab by reading view state from the view model and subscription status from
 * the repository. It starts a content load on first composition and again on each pull-to-refresh.
 * The body is chosen from four states: blank while loading, an offline screen, a missing-WebView
 * message, or a grid of modules topped by a full-width search bar. Subscribe and account taps are
 * posted to the app-wide event bus, while card and headline taps go to the caller's lambdas.
 */
package com.cylara.composables.discover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsSubscriptionBannerLocation
import com.cylara.composables.OfflineScreen
import com.cylara.composables.audiostreams.ui.components.NBCScaffold
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.composables.subscriptions.repositories.SubscriptionStatus
import com.cylara.fragments.BaseProfileFragment
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.ui.theme.FoundersGroteskCondensed
import com.cylara.ui.theme.NewsTheme

/**
 * The view model supplies content and loading flags, and the repository supplies only the
 * subscription status that decides whether the subscribe button shows. Navigation for search,
 * cards and headlines is left to the caller through the three lambdas.
 */
@Composable
fun DiscoverScreen(
    viewModel: DiscoverViewModel,
    repository: BedrockRepository,
    onSearchClick: () -> Unit,
    onCardClick: (String, ContentItem) -> Unit,
    onHeadlineClick: (String, String?, ContentItem) -> Unit,
) {
    // Lifecycle-aware collection stops reading both flows while the screen is below the started
    // state and resumes with the latest value when it comes back.
    val viewState by viewModel.discoverViewState.collectAsStateWithLifecycle()
    val subscribedState by repository.subscribedState.collectAsStateWithLifecycle()
    val pullToRefreshState = rememberPullToRefreshState()
    // The column count comes from a resource, so it can differ by device configuration. The same
    // value sets both the grid columns and the search bar span, which keeps the bar exactly one
    // full row wide.
    val gridSpanCount = integerResource(R.integer.discover_grid_span_count)

    // Keyed on Unit, this runs once each time the screen enters composition, not on every
    // recomposition. Leaving and returning to the screen triggers a fresh load.
    LaunchedEffect(Unit) {
        viewModel.loadContent()
    }

    NewsTheme {
        // The subscribe button appears only for the NotSubscribed status, so any other status
        // hides it.
        NBCScaffold(
            title = stringResource(R.string.discover),
            accessibilityLabel = stringResource(R.string.discover),
            showSubscription = subscribedState is SubscriptionStatus.NotSubscribed,
            showSignIn = true,
            containerColor = colorResource(R.color.primary_bg),
            iconColor = Color.Black,
            onSubscribeClick = {
                AppModule.eventTracker.trackSubscribeButtonClick(
                    AnalyticsSubscriptionBannerLocation.LIVE
                )
                AppModule.eventBus.post(
                    BaseProfileFragment.Subscriptions(
                        flow = SubscriptionFlow.FreeToSubscribed.value
                    )
                )
            },
            onAccountClick = {
                AppModule.eventBus.post(MainActivity.RouteToProfileEvent)
            },
        ) { _ ->
            PullToRefreshBox(
                isRefreshing = viewState.isLoading,
                onRefresh = { viewModel.loadContent() },
                modifier = Modifier.fillMaxSize(),
                state = pullToRefreshState,
                indicator = {
                    PullToRefreshDefaults.Indicator(
                        state = pullToRefreshState,
                        isRefreshing = viewState.isLoading,
                        modifier = Modifier.align(Alignment.TopCenter),
                        color = colorResource(R.color.swipe_refresh_spinner),
                    )
                },
            ) {
                // Branches are checked in order, so loading wins over offline and offline wins
                // over a missing WebView. If isLoading and isOffline are both true, nothing but
                // the indicator is drawn.
                when {
                    viewState.isLoading -> {
                        // Nothing to show; the pull-to-refresh indicator covers loading
                    }
                    viewState.isOffline -> {
                        OfflineScreen()
                    }
                    viewState.isWebViewMissing -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = "WebView is not installed",
                                textAlign = TextAlign.Center,
                                style = TextStyle(fontFamily = FoundersGroteskCondensed),
                            )
                        }
                    }
                    else -> {
                        // Modules are separated by 1dp gaps, and the 16dp bottom padding keeps the
                        // last row clear of the screen edge.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(gridSpanCount),
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(bottom = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(1.dp),
                        ) {
                            // With a span count of 2, the search bar takes one whole row and the
                            // modules then fill two per row beneath it.
                            item(span = { GridItemSpan(gridSpanCount) }) {
                                DiscoverSearchBar(onSearchClick = onSearchClick)
                            }
                            // Keys append the index so they stay unique even when two modules
                            // share an id; for example, id "abc" at index 3 gives "abc-3", and a
                            // null id gives "item-3". Each card shows only the module's first
                            // item, and its tap callbacks are dropped unless both the id and that
                            // item are non-null.
                            itemsIndexed(
                                items = viewState.discoverModules,
                                key = { index, item -> if (item.id != null) "${item.id}-$index" else "item-$index" },
                            ) { _, module ->
                                DiscoverCardItem(
                                    pageId = module.id,
                                    title = module.header,
                                    imageUrl = module.imageURL?.url,
                                    item = module.items?.firstOrNull(),
                                    onCardClick = { id, item -> if (id != null && item != null) onCardClick(id, item) },
                                    onHeadlineClick = { id, item, title -> if (id != null && item != null) onHeadlineClick(id, title, item) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
