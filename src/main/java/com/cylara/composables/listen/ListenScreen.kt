/*
 * Builds the Listen tab from subscription state, audio-stream state and a list of content modules.
 * ListenScreen wraps everything in a themed scaffold and posts analytics and event-bus messages
 * for the subscribe and profile actions. ListenTabContent loads content when it first appears and
 * again on each pull-to-refresh. It then shows either nothing while loading, an offline screen, or
 * a lazy list of modules. Listen modules get the shared audio-streams UI state, podcast modules
 * get their own item, and any other module type is only logged.
 */
package com.cylara.composables.listen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsSubscriptionBannerLocation
import com.cylara.composables.ModuleSpacing
import com.cylara.composables.OfflineScreen
import com.cylara.composables.audiostreams.ui.AudioStreamsViewModel
import com.cylara.composables.audiostreams.ui.ListenModuleItem
import com.cylara.composables.audiostreams.ui.components.NBCScaffold
import com.cylara.composables.audiostreams.ui.models.AudioStreamsState
import com.cylara.composables.modules.PodcastModuleItem
import com.cylara.composables.persistedLazyListState
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.composables.subscriptions.repositories.AccountStatus
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.composables.subscriptions.repositories.SubscriptionStatus
import com.cylara.fragments.BaseProfileFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.modules.ListenModule
import com.cylara.model.modules.LocalNewsModule
import com.cylara.model.modules.Marquee
import com.cylara.model.modules.PodcastModule
import com.cylara.ui.theme.NewsTheme

/**
 * The subscribe button is shown only while the repository reports
 * SubscriptionStatus.NotSubscribed. The list scroll position comes from a persisted state under
 * the "ListenTabScreen" key unless a caller passes its own.
 */
@Composable
fun ListenScreen(
  viewModel: ListenTabViewModel,
  audioStreamsViewModel: AudioStreamsViewModel,
  repository: BedrockRepository,
  hasDockedPlayer: Boolean,
  modifier: Modifier = Modifier,
  state: LazyListState = persistedLazyListState("ListenTabScreen"),
  navigateToIndex: (() -> Int)? = null,
) {
  // Collected with lifecycle awareness, so the header recomposes whenever the subscription status
  // changes while the screen is at least started.
  val statusItem by repository.subscribedState.collectAsStateWithLifecycle()
  NewsTheme {
    NBCScaffold(
      title = stringResource(R.string.listen),
      contentDescription = stringResource(R.string.listen),
      showSubscribe = statusItem is SubscriptionStatus.NotSubscribed,
      showSubscribeText = true,
      currentTabBGColor = colorResource(R.color.primary_bg),
      currentTabTitleColor = Color.Black,
      onSubscribe = {
        AppModule.eventTracker.trackSubscribeButtonClick(AnalyticsSubscriptionBannerLocation.LISTEN)
        AppModule.eventBus.post(BaseProfileFragment.Subscriptions(flow = SubscriptionFlow.FreeToSubscribed.value))
      },
      onProfile = {
        AppModule.eventBus.post(MainActivity.RouteToProfileEvent)
      }
    ) {
      // `it` is the Dp handed to the scaffold's content lambda; it is passed through unchanged as
      // layoutSize to ListenModuleItem.
      ListenTabContent(
        viewModel,
        audioStreamsViewModel,
        layoutSize = it,
        hasDockedPlayer = hasDockedPlayer,
        navigateToIndex = navigateToIndex,
        state = state,
        modifier = modifier.fillMaxWidth()
      )
    }
  }
}


/**
 * Reads three state sources: audio-stream UI state from LiveData, plus account status and view
 * state from the view model's flows. It renders the refresh box around a loading, offline or
 * module-list branch.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ListenTabContent(
  viewModel: ListenTabViewModel,
  audioStreamsViewModel: AudioStreamsViewModel,
  layoutSize: Dp,
  hasDockedPlayer: Boolean,
  navigateToIndex: (() -> Int)? = null,
  state: LazyListState = rememberLazyListState(),
  modifier: Modifier,
) {
  // Until the audio-streams LiveData has emitted a value, this returns early and nothing is drawn,
  // not even the refresh box.
  val audioStreamsUiState = audioStreamsViewModel.uiState.observeAsState().value ?: return
  val accountStatus by viewModel.accountStatus.collectAsStateWithLifecycle()
  val viewState by viewModel.viewState.collectAsStateWithLifecycle()
  val pullRefreshState = rememberPullToRefreshState()
  // The same lambda serves both the initial load below and the pull gesture, so both paths call
  // loadContent.
  val onRefresh = { viewModel.loadContent() }
  // Keyed on Unit, so this runs once each time the content enters composition, not on
  // recomposition. Page analytics fire only if the LiveData's current value is already Completed
  // at that moment.
  LaunchedEffect(Unit) {
    onRefresh()
    (audioStreamsViewModel.uiState.value as? AudioStreamsState.Completed)?.let { eventType ->
      AppModule.eventTracker.trackPageAnalytics(eventType.analytics)
    }
  }
  // Both the box and its indicator read viewState.isLoading, so the spinner stays visible until
  // the view model clears the loading flag.
  PullToRefreshBox(
    isRefreshing = viewState.isLoading,
      onRefresh = onRefresh,
    modifier = modifier
      .fillMaxSize()
      .testTag("listen-tab-pull-to-refresh"),
    state = pullRefreshState,
    indicator = {
      PullToRefreshDefaults.Indicator(
        modifier =
          Modifier
            .align(
              Alignment.TopCenter,
            ),
        isRefreshing = viewState.isLoading,
        state = pullRefreshState,
        color = colorResource(com.cylara.R.color.swipe_refresh_spinner),
        )
      },
  ) {
    when {
      // While loading, the content lambda returns without emitting anything, so the old list is
      // removed and only the indicator shows.
      viewState.isLoading -> {
        return@PullToRefreshBox
      }

      else -> {
        if (viewState.isOffline)
          OfflineScreen(
          modifier = Modifier
            .testTag("listen-tab-offline-screen")
        )
        else {

          // Keyed on the module count, so the scroll re-runs whenever the count changes, for
          // example from 0 to 5 after a load. With 5 modules, an index of 3 scrolls to the fourth
          // item, while -1 or 5 are ignored.
          navigateToIndex?.let {
            LaunchedEffect(key1 = viewState.modules.size) {
              val index = navigateToIndex()
              if (index < 0 || index >= viewState.modules.size) return@LaunchedEffect
              state.animateScrollToItem(index)
            }
          }


          // When a docked player is present, bottom padding equal to its maximum height keeps the
          // last module from sitting underneath it.
          LazyColumn(
            modifier = Modifier
              .fillMaxSize()
              .testTag("listen-tab-lazy-column"),
            state = state,
            contentPadding = PaddingValues(
              bottom = if (hasDockedPlayer) dimensionResource(R.dimen.docked_audio_player_max_height) else 0.dp
            )
          ) {
            // Whether the first module is a Marquee is computed once per list build and passed to
            // every spacing wrapper.
            viewState.modules.let { modules ->
              val firstHeaderItemIsMarquee = modules.firstOrNull() is Marquee
              // LocalNewsModule items are keyed by lastUpdated and all others by position.
              // contentType is the class's simple name, so compositions are reused only between
              // modules of the same class. Each wrapper also receives the following module, or
              // null for the last one; with 3 modules, index 2 gets null.
              itemsIndexed(
                modules,
                key = {index, item ->
                  when (item) {
                    is LocalNewsModule -> item.lastUpdated
                    else -> index
                  }
                },
                contentType = { _, item -> item::class.java.simpleName }
              ) { index, module ->
                ModuleSpacing.ModuleSpacingWrapper(
                  module,
                  if (viewState.modules.size - 1 > index) viewState.modules[index + 1] else null,
                  index,
                  firstHeaderItemIsMarquee
                ) {
                  // Only ListenModule and PodcastModule produce UI; any other type emits nothing
                  // and writes a warning with its class name under the "LISTEN_TAB" tag.
                  when (module) {
                      is ListenModule ->
                        ListenModuleItem(
                          uiState = audioStreamsUiState,
                          layoutSize = layoutSize,
                          showSubscribe = accountStatus != AccountStatus.SUBSCRIBER,
                          modifier = Modifier
                            .testTag("listen-tab-listen-module"),
                          onEvent = audioStreamsViewModel::onEventReceived
                        )
                    is PodcastModule -> PodcastModuleItem(
                      podcastModule = module,
                      false,
                      modifier = Modifier.testTag("listen-tab-podcast-module")
                    )

                    else -> NBCLog.w("LISTEN_TAB", module.javaClass.simpleName)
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
