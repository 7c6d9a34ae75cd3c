/*
 * Shows a vertically paged video feed built from the view model's playlist, with an onboarding
 * overlay and a top-right action button. The view model's state flow supplies the playlist,
 * starting index, error flag and onboarding flag. Its event flow goes through handleVideoEvent and
 * scrollVideo, which turn each event into an animated pager scroll. selectedVideo is shared by two
 * paths: scrolls write it before they animate, and a snapshot flow of the pager's current page
 * writes it back after any swipe. The keep-screen-on window flag follows the error flag, and a
 * spacer's measured height sets the top button's margin.
 */
package com.cylara.composables.media

import android.app.Activity
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.ExperimentalTvMaterial3Api
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.analytics.VideoInitiate
import com.cylara.composables.R
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val LocalAppModule = staticCompositionLocalOf<AppModule?> { null }

@Composable
internal fun VerticalVideoContainer(
    viewModel: VerticalVideoViewModel,
    disableAds: Boolean,
    firstVideoInitiate: VideoInitiate,
    analytics: ExoplayerAnalytics,
    modifier: Modifier = Modifier,
    topRightButtonType: TopRightButtonType,
    addBottomNavigationPadding: Boolean,
    ) {
    val viewState by viewModel.viewState.collectAsStateWithLifecycle()
    val playlist = viewState.playlist
    val pageCount = playlist.size
    val initialIndex = viewState.selectedVideo
    // Remembered without a key, so only the first viewState.selectedVideo seeds the pager; later
    // changes to that field do not move it.
    val selectedVideo = remember { mutableIntStateOf(initialIndex) }
    val pagerState = rememberPagerState(initialPage = selectedVideo.value, pageCount = { pageCount })
    // Starts at -1 before any page has been tracked; this container only hands it to each page and
    // never changes it.
    val previousVideoIndex = remember { mutableIntStateOf(-1) }
    val density = LocalDensity.current
    // Screen height in pixels, so it can be compared with the measured container height; for
    // example 800dp at density 2.75 gives 2200 px.
    val screenHeight = with(density) {
        LocalConfiguration.current.screenHeightDp.toFloat().dp.toPx()
    }.roundToInt()

    val statusBarTopPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    // Extra top padding when the container is taller than the screen
    val containerHeight = remember { mutableIntStateOf(0) }
    // Keyed on containerHeight, so the padding is rebuilt whenever the spacer reports a new
    // height. For example, a 2300 px container on a 2200 px screen gets the status-bar inset plus
    // 10dp.
    val adjustedTopPadding by remember(containerHeight.intValue) {
        derivedStateOf {
            if (screenHeight < containerHeight.value) {
                statusBarTopPadding + 10.dp
            } else {
                10.dp
            }
        }
    }

    val coroutineScope = rememberCoroutineScope()

    // Keyed on viewModel, so one collector runs per view model and is cancelled when the container
    // leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.videoEvent.collect { event ->
            handleVideoEvent(
                event = event,
                pageCount = pageCount,
                pagerState = pagerState,
                coroutineScope = coroutineScope,
                selectedVideo = selectedVideo
            )
        }
    }

    LaunchedEffect(pagerState) {
        // Emits on every change of currentPage, including user swipes, so Next and Previous always
        // step from the page actually on screen.
        snapshotFlow { pagerState.currentPage }.collect { page ->
            selectedVideo.intValue = page
        }
    }

    // The context may not be an Activity; then window is null and every flag call below is
    // skipped.
    val activity = LocalContext.current as? Activity
    val window = activity?.window

    // Re-runs whenever hasError changes, and the previous branch's onDispose runs first. A null
    // hasError counts as no error, because the check is != true.
    DisposableEffect(viewState.hasError) {
        // Keep the screen on while the player has no error
        if (viewState.hasError != true) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            onDispose {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } else {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            onDispose { }
        }
    }

    ConstraintLayout(modifier = modifier.fillMaxSize()) {
        val (onboardingSettings, topButtonControl, pagerView, onboardingView) = createRefs()
        // Has no constraints of its own. It serves as the top anchor for the pager, the button and
        // the onboarding view, and it records its measured height in containerHeight.
        Spacer(
            modifier = Modifier
                .constrainAs(onboardingSettings) {}
                .onGloballyPositioned { layoutCoordinates ->
                    containerHeight.intValue = layoutCoordinates.size.height
                }
        )
        // beyondViewportPageCount 0 composes only the pages in view. A snap threshold of 0.75
        // means a slow drag must cover three quarters of a page before it settles on the next one.
        // Pages are keyed by the playlist item's hashCode.
        VerticalPager(
            state = pagerState,
            modifier = Modifier.constrainAs(pagerView) {
                top.linkTo(onboardingSettings.bottom)
            },
            beyondViewportPageCount = 0,
            flingBehavior = PagerDefaults.flingBehavior(
                state = pagerState,
                snapPositionalThreshold = 0.75f
            ),
            key = { index -> playlist[index].hashCode() },
        ) { page ->

            VerticalVideoPage(
                playlist = playlist,
                pageCount = pageCount,
                coroutineScope = coroutineScope,
                pagerState = pagerState,
                analytics = analytics,
                firstVideoInitiate = firstVideoInitiate,
                modifier = modifier,
                viewModel = viewModel,
                disableAds = disableAds,
                selectedVideo = selectedVideo,
                previousVideoIndex = previousVideoIndex,
                addBottomNavigationPadding = addBottomNavigationPadding,
                viewState = viewState,
                page = page
            )
        }
        // The top button fades in only after onboarding has been shown. It sits below the spacer,
        // offset by adjustedTopPadding.
        AnimatedVisibility(
            visible = viewState.didShowOnboarding,
            modifier = Modifier.constrainAs(topButtonControl) {
                top.linkTo(onboardingSettings.bottom, margin = adjustedTopPadding)
            },
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            TopRightButton(
                topRightButtonType = topRightButtonType,
                analytics = analytics,
                viewModel = viewModel
            )
        }

        // Stays on screen until the view model reports didShowOnboarding. Dismissal goes to the
        // view model, and the updated viewState removes the overlay.
        if (!viewState.didShowOnboarding) {
            VerticalVideoOnboarding(
                modifier = Modifier
                    .constrainAs(onboardingView) {
                        top.linkTo(onboardingSettings.bottom)
                    },
                onOnboardingDismissed = viewModel::onOnboardingDismissed
            )
        }
    }
}

/**
 * Next and Previous step one page from selectedVideo, and Scroll steps in the direction the event
 * carries. Direct jumps straight to videoIndex and is ignored when that index is outside 0 until
 * pageCount. A Direct jump leaves selectedVideo to be updated by the pager's snapshot flow.
 */
private fun CoroutineScope.handleVideoEvent(
    event: VerticalVideoViewModel.VideoEvent,
    pageCount: Int,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    selectedVideo: MutableState<Int>
) {
    when (event) {
        is VerticalVideoViewModel.VideoEvent.Next ->
            scrollVideo(true, pageCount, pagerState, coroutineScope, selectedVideo)
        is VerticalVideoViewModel.VideoEvent.Previous ->
            scrollVideo(false, pageCount, pagerState, coroutineScope, selectedVideo)
        is VerticalVideoViewModel.VideoEvent.Scroll ->
            scrollVideo(event.isForward, pageCount, pagerState, coroutineScope, selectedVideo)
        is VerticalVideoViewModel.VideoEvent.Direct ->
            if (event.videoIndex in 0 until pageCount) {
                coroutineScope.launch { pagerState.animateScrollToPage(event.videoIndex) }
            }
    }
}

/**
 * Out-of-range steps do nothing. For example, backward from index 0 gives -1, and forward from the
 * last page gives pageCount; both fail the range check, so no scroll starts. selectedVideo is set
 * before the animation, so a second event arriving mid-scroll steps from the new index.
 */
private fun scrollVideo(
    isForward: Boolean,
    pageCount: Int,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    selectedVideo: MutableState<Int>
) {
    var newIndex = selectedVideo.value
    if (isForward) newIndex++ else newIndex--
    if (newIndex in 0 until pageCount) {
        coroutineScope.launch {
            selectedVideo.value = newIndex
            pagerState.animateScrollToPage(newIndex)
        }
    }
}

@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
private fun TopRightButton(
    topRightButtonType: TopRightButtonType?,
    analytics: ExoplayerAnalytics,
    viewModel: VerticalVideoViewModel
) {
    // A null type, or any other subtype, renders no button.
    when (topRightButtonType) {
        is TopRightButtonType.Settings -> {
            // Settings only runs the caller's callback; the subscription flag from the analytics
            // video details is passed as the button's tag.
            AnalyticsButton(
                videoTag = analytics.videoDetails.isSubscription,
                modifier = Modifier.padding(10.dp),
                title = stringResource(R.string.tv__core__settings),
                icon = painterResource(R.drawable.ic_settings),
                accessibilityLabel = stringResource(R.string.cd__vertical_video__settings_button),
                buttonId = Settings,
                onClick = {
                    topRightButtonType.onClick.invoke()
                }
            )
        }
        is TopRightButtonType.Close -> {
            // Close notifies the view model through onCloseClicked before it runs the caller's
            // callback.
            AnalyticsButton(
                videoTag = analytics.videoDetails.isSubscription,
                modifier = Modifier.padding(10.dp),
                title = stringResource(id = R.string.vertical_video_close),
                icon = painterResource(id = R.drawable.ic_close),
                accessibilityLabel = stringResource(id = R.string.cd_vertical_video_close),
                buttonId = Close,
                onClick = {
                    viewModel.onCloseClicked()
                    topRightButtonType.onClick.invoke()
                }
            )
        }
        else -> { }
    }
}
