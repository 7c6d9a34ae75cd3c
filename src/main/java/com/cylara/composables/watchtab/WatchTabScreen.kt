/*
 * Renders the watch tab as a pull-to-refresh list of content modules, driven by the view state of
 * WatchTabViewModel. Content loads once when the screen enters composition, and each pull calls
 * the same loadContent. While offline, the screen turns dark theme off, resets the embed view
 * model and shows the offline screen. Otherwise it applies the dark-mode feature value and draws
 * each module through ModuleSpacingWrapper, choosing a renderer by module type. Live video modules
 * report their item id through onLiveEmbedComposed and share the EmbedLiveViewModel passed in.
 */
package com.cylara.composables.watchtab

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cylara.R
import com.cylara.activities.embedlivevideo.EmbedLiveViewModel
import com.cylara.composables.LiveVideoEmbed
import com.cylara.composables.ModuleSpacing
import com.cylara.composables.listentab.ui.components.NBCScaffold
import com.cylara.composables.listentab.ui.components.OfflineScreen
import com.cylara.composables.modules.BannerModuleItem
import com.cylara.composables.modules.FastChannelModuleItem
import com.cylara.composables.modules.HeroModuleItem
import com.cylara.composables.modules.LocalNewsModuleItem
import com.cylara.composables.modules.MarqueeModuleItem
import com.cylara.composables.modules.PromoModuleItem
import com.cylara.composables.modules.SectionModuleItem
import com.cylara.composables.modules.ShortcutsModuleItem
import com.cylara.composables.modules.SnackMenuModuleItem
import com.cylara.composables.modules.VerticalVideoModuleItem
import com.cylara.composables.modules.VideosModuleItem
import com.cylara.composables.modules.WebModuleItem
import com.cylara.composables.persistedLazyListState
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.instrumentation.NBCLog
import com.cylara.instrumentation.logAndGetFeatureValue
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
import com.cylara.model.modules.VerticalVideoModule
import com.cylara.model.modules.VideosModule
import com.cylara.model.modules.WebModule
import com.cylara.ui.theme.NewsTheme
import com.cylara.utils.DarkThemeUtil

/**
 * viewModel is used only by live video embeds and is reset while offline. onLiveEmbedComposed is
 * called from composition, so it can receive the same id again on every recomposition of a live
 * video item.
 */
@Composable
fun WatchTabScreen(
    viewModel: EmbedLiveViewModel,
    watchTabViewModel: WatchTabViewModel,
    onLiveEmbedComposed: (String) -> Unit,
) {
    // Collection follows the lifecycle, so state updates arriving while the screen is below
    // STARTED are not collected until it starts again.
    val viewState by watchTabViewModel.viewState.collectAsStateWithLifecycle()
    val state = rememberPullToRefreshState()

    // The lambda is remembered per view model instance, so PullToRefreshBox gets the same
    // onRefresh across recompositions and a new one only if the view model changes.
    val onRefresh: () -> Unit = remember(watchTabViewModel) {
        { watchTabViewModel.loadContent() }
    }

    // The Unit key makes the first load run once per entry into composition rather than on each
    // recomposition. Because isLoading drives isRefreshing, this initial load also shows the
    // spinner.
    LaunchedEffect(Unit) { onRefresh() }
    NewsTheme {
        // Both titles are the watch string only while offline and null otherwise, so online the
        // scaffold receives no branded or offline title.
        NBCScaffold(
            heading = if (viewState.isOffline) stringResource(R.string.watch) else null,
            headingContentDescription = if (viewState.isOffline) stringResource(R.string.watch) else null,
        ) { _ ->
            PullToRefreshBox(
                modifier = Modifier.fillMaxSize(),
                isRefreshing = viewState.isLoading,
                onRefresh = onRefresh,
                state = state,
                indicator = {
                    PullToRefreshDefaults.Indicator(
                        modifier = Modifier.align(Alignment.TopCenter),
                        isRefreshing = viewState.isLoading,
                        state = state,
                        color = colorResource(id = R.color.swipe_refresh_spinner),
                    )
                }) {

                // These calls run during composition, so while offline, setDarkTheme(false) and
                // resetToInitialState repeat on every recomposition of this box.
                if (viewState.isOffline) {
                    DarkThemeUtil.setDarkTheme(false)
                    viewModel.resetToInitialState()
                    OfflineScreen()
                } else {
                    // The dark-mode value is read and logged through logAndGetFeatureValue on each
                    // composition of the online branch, so a changed flag applies on the next
                    // recomposition.
                    DarkThemeUtil.setDarkTheme(
                        logAndGetFeatureValue(ConfigManager, Features.darkModeLiveTab)
                    )
                    // This local resets to false on each composition of this branch and is set
                    // only when the item at index 0 composes. Items composed before it, or while
                    // it is off screen, see false.
                    var firstModuleIsMarquee = false

                    // The list state comes from persistedLazyListState under the fixed key
                    // "WatchTabScreen" rather than a plain rememberLazyListState.
                    val lazyListState = persistedLazyListState(
                        key = "WatchTabScreen"
                    )
                    LazyColumn(
                        state = lazyListState
                    ) {
                        // A LocalNewsModule is keyed by lastUpdated, so a new update time gives it
                        // a new key and fresh item state, while every other module is keyed by its
                        // position. Shortcuts, Promo and Hero modules append subType to their
                        // content type, so a HeroModule with subType A becomes "HeroModuleA" and
                        // is not reused for a HeroModule of another subType.
                        itemsIndexed(
                            items = viewState.modules,
                            key = { index, module ->
                                if (module is LocalNewsModule) module.lastUpdated
                                else index
                            },
                            contentType = { _, module ->
                                when (module) {
                                    is ShortcutsModule -> module.javaClass.simpleName + module.subType
                                    is PromoModule -> module.javaClass.simpleName + module.subType
                                    is HeroModule -> module.javaClass.simpleName + module.subType
                                    else -> module.javaClass.simpleName
                                }
                            }
                        ) { index, module ->

                            if (index == 0) firstModuleIsMarquee = module is Marquee

                            // nextModule is the following module, or null for the last one. For
                            // example, with 5 modules at index 4, the test 4 > 4 fails and null is
                            // passed.
                            ModuleSpacing.ModuleSpacingWrapper(
                                module = module as Module,
                                nextModule = if (viewState.modules.size - 1 > index) viewState.modules[index + 1] as Module else null,
                                index = index,
                                isSectionFront = firstModuleIsMarquee
                            ) {
                                // Every branch runs inside the spacing wrapper, including the
                                // fallback that draws nothing.
                                when (module) {
                                    is HeroModule -> {
                                        HeroModuleItem(module)
                                    }

                                    is SectionModule -> {
                                        // For a SectionModule, the isOlympicsEnabled flag follows
                                        // firstModuleIsMarquee, so it is true only when a
                                        // marquee leads the list.
                                        SectionModuleItem(
                                            module = module,
                                            isOlympicsEnabled = firstModuleIsMarquee
                                        )
                                    }

                                    is VideosModule -> {
                                        VideosModuleItem(module)
                                    }

                                    is PromoModule -> {
                                        PromoModuleItem(module)
                                    }

                                    is Marquee -> {
                                        // MarqueeModuleItem also receives the list index, so its
                                        // rendering can depend on its position.
                                        MarqueeModuleItem(module, index)
                                    }

                                    is WebModule -> {
                                        WebModuleItem(module)
                                    }

                                    is BannerModule -> {
                                        BannerModuleItem(module)
                                    }

                                    is ChannelsModule -> {
                                        // ChannelsModule is matched before ShortcutsModule and
                                        // rendered by the shortcuts item as a ShortcutsModule.
                                        ShortcutsModuleItem(module)
                                    }

                                    is ShortcutsModule -> {
                                        ShortcutsModuleItem(module)
                                    }

                                    is LocalNewsModule -> {
                                        // waitingOnSdk is true when either the local news flag or
                                        // the local weather flag is set, for example news true and
                                        // weather false.
                                        LocalNewsModuleItem(
                                            module = module,
                                            isFomo = viewState.newsUpdateInProgress,
                                            localDataReceived = viewState.localNewsDataReceived || viewState.localWeatherDataReceived
                                        )
                                    }

                                    is SnackMenuModule -> {
                                        SnackMenuModuleItem(module)
                                    }

                                    is LiveVideoModule -> {
                                        // The id is reported only when both the item and its id
                                        // are non-null, and it is reported before the embed is
                                        // drawn.
                                        module.item?.id?.let(onLiveEmbedComposed)
                                        LiveVideoEmbed(
                                            module,
                                            viewModel = viewModel
                                        )
                                    }

                                    is FastChannelsModule -> {
                                        // Fast channels are the only module handed the watch tab's
                                        // localNewsManager.
                                        FastChannelModuleItem(
                                            module = module,
                                            localNewsManager = watchTabViewModel.localNewsManager
                                        )
                                    }

                                    is VerticalVideoModule -> {
                                        VerticalVideoModuleItem(module)
                                    }

                                    else -> {
                                        // Unhandled module types render nothing and log their
                                        // class name under the WATCH_TAB tag each time they
                                        // compose.
                                        NBCLog.w("WATCH_TAB", module.javaClass.simpleName)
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
