/*
 * Renders the live tab as a pull-to-refresh screen that lists content modules from
 * LiveTabViewModel and keeps the embedded live video player in step with that list. The view
 * model's state flows are collected here, filtered down to supported modules, and each module type
 * is mapped to its own item composable inside a LazyColumn. The first LiveVideoModule's id is
 * reported to the caller and used to decide whether EmbedLiveViewModel must stop its current
 * video. Loading, online and offline states are chosen in that order, and the online and offline
 * branches switch the global dark theme setting on and off.
 */
package com.cylara.composables.livetab

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.activities.embedlivevideo.EmbedLiveViewModel
import com.cylara.activities.embedlivevideo.filterSupportedLiveVideoModules
import com.cylara.activities.embedlivevideo.shouldStopLiveEmbed
import com.cylara.analytics.AnalyticsSubscriptionBannerLocation
import com.cylara.composables.LiveVideoEmbed
import com.cylara.composables.ModuleSpacing
import com.cylara.composables.OfflineScreen
import com.cylara.composables.audiostreams.ui.components.NBCScaffold
import com.cylara.composables.modules.BannerModuleItem
import com.cylara.composables.modules.FastChannelModuleItem
import com.cylara.composables.modules.HeroModuleItem
import com.cylara.composables.modules.LocalNewsModuleItem
import com.cylara.composables.modules.MarqueeModuleItem
import com.cylara.composables.modules.PromoModuleItem
import com.cylara.composables.modules.SectionModuleItem
import com.cylara.composables.modules.ShortcutsModuleItem
import com.cylara.composables.modules.SnackMenuModuleItem
import com.cylara.composables.modules.SubscriptionBannerModuleItem
import com.cylara.composables.modules.VerticalVideoModuleItem
import com.cylara.composables.modules.VideosModuleItem
import com.cylara.composables.modules.WebModuleItem
import com.cylara.composables.persistedLazyListState
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.composables.subscriptions.repositories.AccountStatus
import com.cylara.fragments.BaseProfileFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.modules.BannerModule
import com.cylara.model.modules.ChannelsModule
import com.cylara.model.modules.FastChannelsModule
import com.cylara.model.modules.HeroModule
import com.cylara.model.modules.LiveVideoModule
import com.cylara.model.modules.Module
import com.cylara.model.modules.LocalNewsModule
import com.cylara.model.modules.Marquee
import com.cylara.model.modules.PromoModule
import com.cylara.model.modules.SectionModule
import com.cylara.model.modules.ShortcutsModule
import com.cylara.model.modules.SnackMenuModule
import com.cylara.model.modules.SubscriptionBannerModule
import com.cylara.model.modules.VerticalVideoModule
import com.cylara.model.modules.VideosModule
import com.cylara.model.modules.WebModule
import com.cylara.model.store.ModelStore
import com.cylara.ui.theme.NewsTheme
import com.cylara.utils.DarkThemeUtil
import org.koin.compose.currentKoinScope

/**
 * Hosts the whole live tab. navigateToIndex, when given, supplies a list position to scroll to
 * once modules are known. onLiveEmbedComposed receives the id of the live video in the current
 * list, or null if there is none. isDocked only adds bottom padding to the list.
 */
@Composable
fun LiveTabScreen(
    embedLiveViewModel: EmbedLiveViewModel,
    liveTabViewModel: LiveTabViewModel,
    isDocked: Boolean,
    navigateToIndex: (() -> Int)? = null,
    onLiveEmbedComposed: (pid: String?) -> Unit,
) {
    // Resolves the ModelStore from the current Koin scope so the app config can say which live
    // videos are supported.
    val store = currentKoinScope().get<ModelStore>()
    val accountStatus by liveTabViewModel.accountStatus.collectAsStateWithLifecycle()
    val state by liveTabViewModel.viewState.collectAsStateWithLifecycle()
    val pullToRefreshState = rememberPullToRefreshState()
    // Remembered per view model so the same lambda instance serves the first load and every
    // pull-to-refresh, and PullToRefreshBox is not handed a new onRefresh on each recomposition.
    val refresh = remember(liveTabViewModel) {
        { liveTabViewModel.loadContent() }
    }
    // Read straight from the view model on each recomposition rather than collected as state, so a
    // change here shows only when something else triggers recomposition.
    val bannerMessage = liveTabViewModel.subscriptionBannerData?.bannerMessage
    val buttonText = liveTabViewModel.subscriptionBannerData?.buttonText

    // Recomputed only when the modules list changes. Every later step indexes into this filtered
    // list, never into state.modules.
    val supportedModules = remember(state.modules) {
        filterSupportedLiveVideoModules(state.modules.filterIsInstance<Module>(), store.appConfig::isSupportedLiveVideo)
    }

    // Id of the first LiveVideoModule after filtering, or null when the list has none or that item
    // has no id.
    val liveVideoPid = supportedModules
        .filterIsInstance<LiveVideoModule>()
        .firstOrNull()
        ?.item
        ?.id

    // Runs again whenever the live video id changes, including a change to or from null. The
    // caller is told first, then the embed is checked.
    LaunchedEffect(liveVideoPid) {
        onLiveEmbedComposed(liveVideoPid)
        // Compares the new id with the id the embed is playing. When shouldStopLiveEmbed says so,
        // playback and any pending video are cancelled so a stale stream does not keep running.
        if (shouldStopLiveEmbed(liveVideoPid, embedLiveViewModel.currentPid)) {
            embedLiveViewModel.stopAndCancelPendingVideo()
        }
    }

    // Keyed on Unit, so the first load runs once when the screen enters composition. Later loads
    // come only from pull-to-refresh.
    LaunchedEffect(Unit) {
        refresh()
    }

    NewsTheme {
        NBCScaffold(
            modifier = Modifier,
            title = stringResource(R.string.watch_tab_title),
            accessibilityLabel = stringResource(R.string.watch_tab_title),
            showSubscription = accountStatus != AccountStatus.SUBSCRIBER,
            iconColor = Color.White,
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
                // Post the event to MainActivity to route to the Profile tab
                AppModule.eventBus.post(MainActivity.RouteToProfileEvent)
            }
        ) { _ ->
            PullToRefreshBox(
                isRefreshing = state.isLoading,
                onRefresh = refresh,
                state = pullToRefreshState,
                modifier = Modifier.fillMaxSize(),
                indicator = {
                    PullToRefreshDefaults.Indicator(
                        modifier = Modifier.align(Alignment.TopCenter),
                        isRefreshing = state.isLoading,
                        state = pullToRefreshState,
                        color = colorResource(R.color.swipe_refresh_spinner)
                    )
                },
            ) {
                // Loading is checked before offline, so while a refresh runs the body stays empty
                // even if the last result was offline. Only the refresh indicator shows.
                when {
                    state.isLoading -> {
                        // Nothing is shown while loading
                    }

                    !state.isOffline -> {
                        // Switches the global dark theme on during composition of this branch,
                        // paired with the call in the offline branch that switches it off.
                        DarkThemeUtil.setDarkTheme(true)

                        // A plain local, reset to false on every composition of this branch. Only
                        // item 0 sets it, and items composed after it in the same pass read that
                        // value, for example to pass the section-front flag.
                        var isFirstModuleIsMarquee = false
                        // List scroll state obtained under the key "LiveTabScreen".
                        val listState = persistedLazyListState("LiveTabScreen")

                        // Scroll to navigateToIndex when requested
                        navigateToIndex?.let { navigateToIndex ->
                            LaunchedEffect(supportedModules.size) {
                                // The index is read only when the effect runs, that is, on first
                                // composition and whenever the module count changes. Out-of-range
                                // values are ignored; with 5 modules an index of 7 does not
                                // scroll.
                                val index = navigateToIndex.invoke()
                                if (index in supportedModules.indices) {
                                    listState.animateScrollToItem(index)
                                }
                            }
                        }

                        // When the audio player is docked, bottom padding equal to its maximum
                        // height keeps the last module from sitting under it.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = listState,
                            contentPadding = PaddingValues(
                                bottom = if (isDocked) dimensionResource(R.dimen.docked_audio_player_max_height) else 0.dp
                            ),
                        ) {
                            // Keys are the list index, except that LocalNewsModule uses its
                            // lastUpdated value. For [Marquee, LocalNews, Videos] the keys are 0,
                            // lastUpdated, 2, so a new lastUpdated gives the local news item a new
                            // identity and drops its remembered state. contentType joins the class
                            // simple name with the subtype for shortcuts, promo and hero modules,
                            // so only items with the same type and subtype reuse each other's
                            // compositions.
                            items(
                                count = supportedModules.size,
                                key = { index ->
                                    val item = supportedModules[index]
                                    when (item) {
                                        is LocalNewsModule -> item.lastUpdated
                                        else -> index
                                    }
                                },
                                contentType = { index ->
                                    val item = supportedModules[index]
                                    item.javaClass.simpleName + when (item) {
                                        is ShortcutsModule -> item.subType
                                        is PromoModule -> item.subType
                                        is HeroModule -> item.subType
                                        else -> ""
                                    }
                                }
                            ) { index ->
                                val it = supportedModules[index]
                                // Only the first item decides whether the screen is treated as a
                                // section front.
                                if (index == 0) {
                                    isFirstModuleIsMarquee = it is Marquee
                                }

                                // The wrapper gets the following module for spacing, or null for
                                // the last one. With 3 modules, index 2 gets null because
                                // lastIndex 2 is not greater than 2.
                                ModuleSpacing.ModuleSpacingWrapper(
                                    module = it,
                                    nextModule = if (supportedModules.lastIndex > index) supportedModules[index + 1] else null,
                                    index = index,
                                    isSectionFront = isFirstModuleIsMarquee
                                ) {
                                    @Suppress("KotlinConstantConditions")
                                    when (it) {
                                        is HeroModule -> HeroModuleItem(module = it)
                                        is SectionModule -> SectionModuleItem(
                                            module = it,
                                            isOlympicsEnabled = isFirstModuleIsMarquee
                                        )

                                        is VideosModule -> VideosModuleItem(module = it)
                                        is PromoModule -> PromoModuleItem(module = it)
                                        is Marquee -> MarqueeModuleItem(module = it, position = index)
                                        is WebModule -> WebModuleItem(module = it)
                                        is BannerModule -> BannerModuleItem(module = it)
                                        is ChannelsModule, is ShortcutsModule -> ShortcutsModuleItem(
                                            module = it as ShortcutsModule
                                        )

                                        is LocalNewsModule -> LocalNewsModuleItem(
                                            module = it,
                                            isFomo = state.newsUpdateInProgress,
                                            localDataReceived = state.localNewsDataReceived || state.localWeatherDataReceived
                                        )

                                        is SnackMenuModule -> SnackMenuModuleItem(module = it)
                                        is LiveVideoModule -> LiveVideoEmbed(it, viewModel = embedLiveViewModel)
                                        is SubscriptionBannerModule -> {
                                            // The banner text and button label come from the view
                                            // model's subscription banner data and may be null. A
                                            // banner at the top of the list gets huge top padding,
                                            // and anywhere else it gets tiny top padding. Its
                                            // click tracks the LIVE location and posts the same
                                            // free-to-subscribed event as the scaffold's subscribe
                                            // button.
                                            SubscriptionBannerModuleItem(
                                                title = bannerMessage,
                                                buttonLabel = buttonText,
                                                modifier = Modifier.padding(
                                                    start = dimensionResource(R.dimen.spacing_large),
                                                    top = if (index == 0) dimensionResource(R.dimen.spacing_huge) else dimensionResource(
                                                        R.dimen.spacing_tiny
                                                    ),
                                                    end = dimensionResource(R.dimen.spacing_large)
                                                ),
                                                onSubscribeClick = {
                                                    AppModule.eventTracker.trackSubscribeButtonClick(
                                                        AnalyticsSubscriptionBannerLocation.LIVE
                                                    )
                                                    AppModule.eventBus.post(
                                                        BaseProfileFragment.Subscriptions(
                                                            flow = SubscriptionFlow.FreeToSubscribed.value
                                                        )
                                                    )
                                                }
                                            )
                                        }

                                        is FastChannelsModule -> FastChannelModuleItem(it)
                                        is VerticalVideoModule -> VerticalVideoModuleItem(module = it)
                                        else -> NBCLog.w("LIVE_TAB", it.javaClass.simpleName)
                                    }
                                }
                            }
                        }
                    }

                    else -> {
                        // Offline turns the global dark theme back off before showing the offline
                        // screen.
                        DarkThemeUtil.setDarkTheme(false)
                        // Stops any playing or pending live video, because no embed is composed
                        // while offline.
                        embedLiveViewModel.stopAndCancelPendingVideo()
                        OfflineScreen()
                    }
                }
            }
        }
    }

}
