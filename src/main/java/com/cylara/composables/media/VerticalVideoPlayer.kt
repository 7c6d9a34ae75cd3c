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
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.analytics.VideoInitiate
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.content.Context
import android.graphics.Color as AndroidColor
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Dimension
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import com.cylara.composables.TextStyles
import com.cylara.injection.AppModule
import com.cylara.model.structures.VideoInfo
import com.cylara.video.VideoPlayerAudioFocusFactory
import android.view.Window
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize
import androidx.media3.exoplayer.ExoPlayer
import com.cylara.R
import com.cylara.utils.NetworkUtils
import rx.android.schedulers.AndroidSchedulers
import com.cylara.video.NBCExoPlayer
import android.view.LayoutInflater
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.ui.PlayerView
import com.cylara.composables.PrimaryButton
import com.cylara.databinding.VerticalVideoPlayerBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.instrumentation.enabledAndLogAndValue
import com.cylara.video.NBCPlayerView
import androidx.compose.runtime.setValue
import com.cylara.composables.accessibility.TalkBackStateListener
import android.text.format.DateUtils
import android.widget.Toast
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import kotlinx.coroutines.delay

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
    val viewStateHolder = viewModel.viewState.collectAsStateWithLifecycle()
    val viewState by viewStateHolder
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
                pageCount = pagerState.pageCount,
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

            with(
                VerticalVideoPagerPage(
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
                    viewState = viewStateHolder,
                )
            ) { Content(page) }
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
                onDismissOnboarding = viewModel::onDismissOnboarding
            )
        }
    }
}

/**
 * A clip that ended steps one page forward from selectedVideo; SkipTo steps one page in the
 * direction it carries. Other events are not the pager's.
 */
private fun CoroutineScope.handleVideoEvent(
    event: VerticalVideoEvent,
    pageCount: Int,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    selectedVideo: MutableState<Int>
) {
    when (event) {
        is VerticalVideoEvent.VideoEnded ->
            scrollVideo(true, pageCount, pagerState, coroutineScope, selectedVideo)
        is VerticalVideoEvent.SkipTo ->
            scrollVideo(event.direction > 0, pageCount, pagerState, coroutineScope, selectedVideo)
        else -> Unit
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

@Composable
private fun TopRightButton(
    topRightButtonType: TopRightButtonType?,
    analytics: ExoplayerAnalytics,
    viewModel: VerticalVideoViewModel
) {
    // A null type, or any other subtype, renders no button.
    when (topRightButtonType) {
        is TopRightButtonType.Settings -> {
            // Settings only runs the caller's callback.
            VerticalPlayerButton(
                icon = painterResource(R.drawable.ic_settings),
                contentDescription = stringResource(R.string.cd__vertical_video__settings_button),
                modifier = Modifier.padding(10.dp),
                onClick = {
                    topRightButtonType.onClick.invoke()
                }
            )
        }
        is TopRightButtonType.Close -> {
            // Close notifies the view model before it runs the caller's callback.
            VerticalPlayerButton(
                icon = painterResource(id = R.drawable.ic_vertical_video_close),
                contentDescription = stringResource(id = R.string.cd_vertical_video_close),
                modifier = Modifier.padding(10.dp),
                onClick = {
                    viewModel.onCloseVideoPlayer()
                    topRightButtonType.onClick.invoke()
                }
            )
        }
        else -> { }
    }
}

/*
 * Shows one short-form clip of a vertical feed. It ties the player from rememberExoPlayer, keyed
 * by the clip id, to a VideoViewModel made for that clip. The view model's playerState is the one
 * source of play or pause: the AndroidView update block reads it on each recomposition and calls
 * play or pause. Selection changes, disposal, lifecycle pause and audio-focus loss each set that
 * state, and all but selection also pause the player at once. Session mute sets the volume, the
 * ended and error listeners handle repeat and error reporting, and isVisible shows or hides the
 * overlay, title and seek bar.
 */
// One clip of the vertical feed: the player surface, the fading overlay, the title and the seek bar.
@UnstableApi
@Composable
private fun VerticalVideoPlayer(
    form: VideoInfo.ShortForm,
    isSelected: Boolean,
    position: VideoPosition,
    isVisible: Boolean,
    onOverlayTap: () -> Unit,
    onNext: (VideoInfo.ShortForm) -> Unit,
    onPrevious: (VideoInfo.ShortForm) -> Unit,
    onShare: (VideoInfo.ShortForm) -> Unit,
    onShouldRepeat: () -> Boolean,
    onError: () -> Unit,
    modifier: Modifier = Modifier,
    analytics: ExoplayerAnalytics,
) {
    val context = LocalContext.current
    val eventsHandler = AppModule.eventTracker
    val manager = LocalVerticalVideoSessionManager.current
    // Keying by form.id gives each clip its own VideoViewModel within the same
    // ViewModelStoreOwner. Without the key, every clip in the feed would share one instance,
    // because they all ask for the same type.
    val viewModel: VideoViewModel = viewModel(
        key = form.id,
        factory = VideoViewModel.Companion.VideoViewModelFactory(
            form,
            manager,
        ),
    )
    val playerState by viewModel.playerState.collectAsState()
    val sessionState by viewModel.sessionState.collectAsState()

    // Runs again whenever the clip or its selection changes. Selecting sets the state to playing
    // and logs a clip start. Deselecting sets it to not playing, and the update block below then
    // pauses.
    LaunchedEffect(form.id, isSelected) {
        viewModel.setPlayerState(isSelected)
        if (isSelected) {
            analytics.trackClip()
        }
    }

    // Kept across recompositions and filled in when the player effect is disposed, then handed to
    // the overlay content.
    val playerWasPlaying = remember { mutableStateOf(false) }

    val exoPlayer = rememberExoPlayer(form.id)

    // Assigned on every composition, so analytics always holds the player currently in use for
    // this clip.
    analytics.exoplayer = exoPlayer

    DisposableEffect(exoPlayer) {
        onDispose {
            // isPlaying must be read before pause(). If the order were reversed, this would always
            // record false.
            playerWasPlaying.value = exoPlayer.isPlaying
            exoPlayer.pause()
            viewModel.setPlayerState(isPlaying = false)
            exoPlayer.release()
        }
    }

    // The clip's source, after redirects, is loaded into the player once per player; a failed
    // resolution is reported.
    DisposableEffect(exoPlayer) {
        val subscription = NetworkUtils.rxGetRedirectedUrl(form.contentSrc.orEmpty())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ url -> configureVideoUrl(exoPlayer, form, url) }, { reportVideoUrlError(context, it) })
        onDispose { subscription.unsubscribe() }
    }

    // Audio focus is created only once per view model, because the view model outlives
    // recompositions and later passes skip this branch. Losing focus pauses the player, logs a
    // pause and sets the state to not playing.
    if (viewModel.audioFocus == null) {
        val onAudioFocusChange = remember(exoPlayer, analytics, viewModel) {
            {
                exoPlayer.pause()
                analytics.trackPause()
                viewModel.setPlayerState(isPlaying = false)
            }
        }
        viewModel.audioFocus = VideoPlayerAudioFocusFactory.create(onAudioFocusChange)
    }

    // onPauseOrDispose runs when the lifecycle leaves the resumed state, when the keys change or
    // when the effect leaves composition. The isPlaying check keeps a pause from being logged for
    // a clip that was not playing.
    LifecycleResumeEffect(LocalLifecycleOwner.current.lifecycle, form) {
        onPauseOrDispose {
            if (exoPlayer.isPlaying) {
                analytics.trackPause()
                exoPlayer.pause()
                viewModel.setPlayerState(isPlaying = false)
            }
        }
    }

    // The listener is set on every recomposition, but remember hands back the same lambda until
    // analytics, onShouldRepeat or the player changes. Repeating seeks to 0, plays again and logs
    // the repeat as a new clip.
    exoPlayer.playerListener.setEndedListener(
        remember(analytics, onShouldRepeat, exoPlayer) {
            {
                analytics.trackClipEnd()
                if (onShouldRepeat()) {
                    exoPlayer.seekTo(0)
                    exoPlayer.play()
                    analytics.trackClip()
                }
                // Ends the lambda with Unit, so its value is Unit whichever branch ran.
                Unit
            }
        },
    )

    // Keyed on the muted flag, so the volume only changes when mute is toggled: 0.0 when muted and
    // 1.0 otherwise.
    LaunchedEffect(sessionState.isMuted) {
        exoPlayer.volume = if (sessionState.isMuted) {
            0.0f
        } else {
            1.0f
        }
    }

    // onError fires only when kidsModeEnabled is exactly false. If it is null or true, the error
    // is not reported.
    exoPlayer.playerListener.setErrorListener(
        remember(form, onError) {
            { _: PlaybackException ->
                if (form.kidsModeEnabled == false) {
                    onError()
                }
            }
        },
    )

    // The player view is kept per clip id. Its transport buttons are hidden and the built-in
    // controller is turned off, which leaves taps to the click listener set in update and seeking
    // to VideoSeekBar.
    val view = rememberVideoPlayerView(form.id) { playerView ->
        playerView.apply {
            setShowNextButton(false)
            setShowPreviousButton(false)
            setShowMultiWindowTimeBar(false)
            setShowVrButton(false)
            setShowSubtitleButton(false)
            setShowShuffleButton(false)
            setShowFastForwardButton(false)
            setShowRewindButton(false)
            // sets resize to Fill instead of fit
            setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
            controllerAutoShow = false
            hideController()
            useController = false
            player = exoPlayer
            contentDescription = form.title
            // Captions use fixed 14sp white text with a transparent background and window, a black
            // outline, and the bundled font.
            subtitleView?.apply {
                setFixedTextSize(Dimension.SP, 14.0f)
                setStyle(
                    CaptionStyleCompat(
                        AndroidColor.WHITE,
                        AndroidColor.TRANSPARENT,
                        AndroidColor.TRANSPARENT,
                        CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                        AndroidColor.BLACK,
                        ResourcesCompat.getFont(context, R.font.apercunico),
                    ),
                )
            }
        }
    }

    // The player sits in a centred 9:16 box. The overlay column is aligned to the bottom end on
    // top of it.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart, content = {
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .aspectRatio(9f / 16f),
            contentAlignment = Alignment.TopStart, content = {
                AndroidView(
                    factory = remember(view) {
                        { _: Context ->
                            view.apply {
                                // A View can have only one parent. Reusing the kept view without
                                // detaching it first would make the framework throw when
                                // AndroidView attaches it again.
                                parent?.let {
                                    (it as? ViewGroup)?.removeView(view)
                                }
                            }
                        }
                    },
                    update = { playerView: View ->
                        playerView.setOnClickListener {
                            // The listener is attached again on each update, so it always calls
                            // the latest onOverlayTap.
                            onOverlayTap()
                        }
                        if (playerState.isPlaying) {
                            // update runs again when playerState changes. For example, a
                            // deselection that sets isPlaying to false leads here to pause().
                            exoPlayer.play()
                        } else {
                            exoPlayer.pause()
                        }
                    },
                )
            },
        )
        Column(
            modifier = Modifier.align(Alignment.BottomEnd),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = {
                AnimatedVisibility(
                    visible = isVisible,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    // The overlay gets the shared playerWasPlaying holder and the current session
                    // and player states, and it fades in or out with isVisible.
                    VideoPlayerOverlayContent(
                        form,
                        exoPlayer,
                        position,
                        analytics,
                        viewModel,
                        eventsHandler,
                        onNext,
                        onPrevious,
                        onShare,
                        playerWasPlaying,
                        sessionState,
                        playerState,
                    )
                }
                Column(
                    modifier = Modifier.fillMaxWidth().background(
                        brush = Brush.verticalGradient(
                            colorStops = *arrayOf(
                                0f to Color.Transparent,
                                0.4f to Color.Black,
                                1f to Color.Black,
                            ),
                        ),
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Only the title is hidden. The gradient column stays, so the seek bar always
                    // sits on black. The gradient starts transparent and is fully black 40% of the
                    // way down.
                    if (isVisible) {
                        Text(
                            text = form.title ?: "",
                            modifier = Modifier
                                .padding(top = 40.dp, bottom = 12.dp)
                                .padding(horizontal = 20.dp),
                            style = TextStyles.videoLabel(),
                        )
                    }
                    // The seek bar takes the visibility flag itself. Its seek callbacks are
                    // remembered per analytics instance, so they stay stable across
                    // recompositions.
                    VideoSeekBar(
                        exoPlayer = exoPlayer,
                        notPaused = playerState.isPlaying,
                        onStartSeek = remember(analytics) { { analytics.trackStartSeek() } },
                        onSeek = remember(analytics) { { analytics.trackSeek() } },
                        visible = isVisible,
                    )

                }
            },
        )
    })
}

/*
 * Shows one vertical short-form video cell. It starts with an ad when the user is not ad-free and
 * ads are enabled, then swaps to the video player once the ad reports that it is hidden. The
 * container records its measured size so the ad is drawn only after layout has given it real
 * bounds.
 */
@Composable
fun VerticalVideoPlayerContainer(
    form: VideoInfo.ShortForm,
    isVideoSelected: Boolean,
    isAdFree: Boolean,
    position: VideoPosition,
    isAdEnabled: Boolean,
    onNext: (VideoInfo.ShortForm) -> Unit,
    onPrevious: (VideoInfo.ShortForm) -> Unit,
    onShare: (VideoInfo.ShortForm) -> Unit,
    onShouldRepeat: () -> Boolean,
    onError: () -> Unit,
    analytics: ExoplayerAnalytics,
    addNavigationBarPadding: Boolean,
    modifier: Modifier = Modifier,
) {
    // This state is keyed on form.id, so a new video starts with its ad again while recompositions
    // keep a hidden ad hidden. For example, isAdFree=false and isAdEnabled=true give true.
    val showingAd = remember(form.id) {
        mutableStateOf(
            value = !isAdFree && isAdEnabled,
        )
    }
    // This state is not keyed, so the last measured size carries over across videos. It starts at
    // Zero until the first layout pass.
    val adSize = remember {
        mutableStateOf(IntSize.Zero)
    }
    // The overlay (controls, title, seek bar) shows at first; a tap on the player toggles it.
    val overlayVisible = remember(form.id) { mutableStateOf(true) }

    val padding = if (addNavigationBarPadding) {
        WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    } else {
        0.dp
    }

    Box(
        modifier = modifier
            .padding(
                bottom = padding,
            )
            .onGloballyPositioned {
                // Each layout pass writes the Box's size here. The first non-zero size causes a
                // recomposition that lets the ad be drawn.
                adSize.value = it.size
            },
        contentAlignment = Alignment.TopStart,
    ) {
        if (showingAd.value) {
            // The ad is skipped until layout has reported a non-zero size.
            if (adSize.value != IntSize.Zero) {
                val description = stringResource(
                    id = R.string.ad_playing_accessibility_label,
                )
                // When onHideAd sets showingAd to false, the else branch runs and replaces the ad
                // with the player.
                AdView(
                    form = form,
                    canAutoPlay = isVideoSelected,
                    description = description,
                    modifier = Modifier.fillMaxSize(),
                    analytics = analytics,
                    onHideAd = {
                        showingAd.value = false
                    },
                )
            }
        } else {
            // The player fills the padded Box and gets the caller's callbacks.
            VerticalVideoPlayer(
                form = form,
                isSelected = isVideoSelected,
                position = position,
                isVisible = overlayVisible.value,
                onOverlayTap = { overlayVisible.value = !overlayVisible.value },
                onNext = onNext,
                onPrevious = onPrevious,
                onShare = onShare,
                onShouldRepeat = onShouldRepeat,
                onError = onError,
                modifier = Modifier.fillMaxSize(),
                analytics = analytics,
            )
        }
    }
}

/*
 * Builds the pieces of a portrait video player and its error overlay for Compose screens.
 * rememberExoPlayer and rememberVideoPlayerView each cache their object in composition under a
 * caller-supplied key, so both are rebuilt only when that key changes. The player can take a fixed
 * buffer size from a feature flag. The view applies fixed display defaults and then hands the
 * inner player view to a caller callback. PlaybackErrorDialog shows a message with a Reload
 * button, and a preview composable measures a box around VerticalVideoPlayerPreview.
 */
@Composable
internal fun rememberExoPlayer(key: Any): NBCExoPlayer {
    val context = LocalContext.current
    // Recompositions get the same wrapped player back, and a new player is built only when key
    // changes.
    return remember(key) {
        val builder = ExoPlayer.Builder(context)

        // Features.vodBufferMsDebug == -1 means "use default". Any other number overrides
        // both minBufferMs and maxBufferMs.
        val bufferMs = ConfigManager.enabledAndLogAndValue(Features.vodBufferMsDebug, -1)
        // With a flag value of 5000, for example, the loader aims to keep exactly 5000 ms
        // buffered. With both playback thresholds at 0, playback may start or resume as soon as
        // any media is loaded.
        if (bufferMs != -1) {
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    /* minBufferMs = */ bufferMs,
                    /* maxBufferMs = */ bufferMs,
                    /* bufferForPlaybackMs = */ 0,
                    /* bufferForPlaybackAfterRebufferMs = */ 0,
                )
                .build()
            builder.setLoadControl(loadControl)
        }

        // With repeat off, the video plays once and stops at its end.
        val exoPlayer = builder.build().apply { repeatMode = Player.REPEAT_MODE_OFF }
        NBCExoPlayer(exoPlayer)
    }
}

@Composable
internal fun rememberVideoPlayerView(
    key: Any,
    configuration: (NBCPlayerView) -> Unit,
): View {
    val context = LocalContext.current
    // Inflation and setup run once per key, so a new configuration lambda passed under the same
    // key is not applied.
    val layout = remember(key) {
        val binding = VerticalVideoPlayerBinding.inflate(LayoutInflater.from(context))
        // A ratio of 9/16 = 0.5625 gives a portrait frame: a 360 px wide view is laid out 640 px
        // tall.
        binding.root.setAspectRatio(9f / 16f)
        binding.verticalVideoPlayer.apply {
            this.useController = false
            // FIT scales the video to fit inside the frame without cropping, so a landscape source
            // shows with bars.
            this.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            this.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
            this.setShutterBackgroundColor(AndroidColor.TRANSPARENT)
            // The safe call skips this step when the view has no subtitle view.
            this.subtitleView?.visibility = View.GONE
        }.also(configuration)
        // The caller gets the root container that holds the aspect ratio, not the inner player
        // view.
        binding.root
    }
    return layout
}

@Composable
fun PlaybackErrorDialog(
    onConfirmation: () -> Unit,
    dialogText: String,
) {
    // The dialog is at most 270 dp wide and only as tall as its content.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier =
            Modifier.padding(vertical = 22.dp, horizontal = 15.dp)
                .widthIn(max = 270.dp)
                .wrapContentHeight(),
    ) {
        // minLines = 2 keeps a one-line message as tall as a two-line one, so the button stays in
        // the same place.
        Text(
            text = dialogText,
            modifier = Modifier.wrapContentHeight(),
            style = TextStyles.videoErrorLabel(),
            textAlign = TextAlign.Center,
            minLines = 2,
        )
        CompositionLocalProvider(
            LocalMinimumInteractiveComponentSize provides 1.dp // Hides the gap due to minimum touch area on the Button
        ) {
            Row(
                verticalAlignment = androidx.compose.ui.Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(27.dp, Alignment.CenterHorizontally),
                modifier = Modifier.padding(top = 29.dp)
            ) {
                // The label is fixed, and a click only calls onConfirmation; any retry is up to
                // the caller.
                PrimaryButton(
                    "Reload",
                    textStyle = TextStyles.primaryButton().copy(fontSize = 20.sp),
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(vertical = 12.dp, horizontal = 65.dp),
                    onClick = onConfirmation,
                )
            }
        }
    }
}

/*
 * Builds a right-aligned, bottom-stacked column of playback controls for a short-form vertical
 * video. Play/pause and volume always show; previous/next appear only while TalkBack is reported
 * running, and captions only when both subtitle URLs exist. Clicks are forwarded to the caller's
 * callbacks, with skips passed as -1 or +1 to onSkip.
 */
@Composable
internal fun VerticalVideoPlayerControls(
    form: VideoInfo.ShortForm,
    isPlaying: Boolean,
    isMuted: Boolean,
    captionsEnabled: Boolean,
    position: VideoPosition,
    onPlayPauseClick: (Boolean) -> Unit,
    onVolumeClick: (Boolean) -> Unit,
    onFullscreenClick: (Boolean) -> Unit,
    onCaptionsToggle: (Boolean) -> Unit,
    onSettingsClick: (Boolean) -> Unit,
    onSkip: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .padding(
                top = 12.dp,
                end = 10.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(
            space = 10.dp,
            alignment = Alignment.Bottom,
        ),
        horizontalAlignment = Alignment.End,
    ) {
        // Starts false, so the skip buttons stay hidden until the listener first reports a running
        // screen reader.
        var isTalkBackRunning by remember { mutableStateOf(false) }
        // The callback is remembered so the listener gets the same lambda instance across
        // recompositions.
        TalkBackStateListener(
            onStateChanged = remember { { isRunning: Boolean -> isTalkBackRunning = isRunning } },
        )
        PlayPauseButton(
            isPlaying = isPlaying,
            onPlayPauseToggle = onPlayPauseClick,
        )
        VolumeButton(
            muted = isMuted,
            onToggleVolume = onVolumeClick,
        )
        // Previous/next buttons are only offered while TalkBack is running.
        if (isTalkBackRunning) {
            // Previous is disabled at BEGINNING or SINGLE and next at END or SINGLE, so at END
            // previous stays enabled while next is disabled.
            PlayPreviousButton(
                enabled = position != VideoPosition.BEGINNING &&
                    position != VideoPosition.SINGLE,
                onClick = { onSkip(-1) },
            )
            PlayNextButton(
                enabled = position != VideoPosition.END &&
                    position != VideoPosition.SINGLE,
                onClick = { onSkip(1) },
            )
        }
        // If either srtUrl or vttUrl is null, the toggle is left out entirely rather than shown
        // disabled.
        if (form.srtUrl != null && form.vttUrl != null) {
            CaptionsToggle(
                captionsOn = captionsEnabled,
                onCaptionsToggled = onCaptionsToggle,
            )
        }
    }
}

/*
 * Builds the Compose parts of a vertical short-form video player: a fading seek-bar overlay bound
 * to an ExoPlayer, the time-and-slider row it draws, a container that forwards to
 * VerticalVideoPlayer, and previews. VideoSeekBar listens to the player for readiness and play
 * state, polls currentPosition into Compose state while playback runs, and passes the resulting
 * fraction to VideoPlayerSeekbar. Slider drags flow back as seekTo calls. Private helpers set the
 * player's item, report URL errors, handle taps and pause the player when the lifecycle pauses.
 */
/**
 * A static composition local whose default is null, so readers get null unless an ancestor
 * provides a module; changing a provided value recomposes the whole subtree under the provider.
 */
val LocalAppModule = staticCompositionLocalOf<AppModule?> { null }

private fun configureVideoUrl(
    player: NBCExoPlayer,
    form: VideoInfo.ShortForm,
    videoUrl: String?
) {
 // videoUrl must be non-null, because !! throws NullPointerException before configureVideoItem
 // runs; form supplies only the subtitle URL here.
 player.configureVideoItem(videoUrl!!, form.srtUrl)
}

private fun reportVideoUrlError(context: Context, e: Throwable?) {
    // The toast is shown first, so the user sees it even when the report below throws.
    Toast.makeText(context, "Error getting video url", Toast.LENGTH_LONG).show()
    val crashManager = AppModule.crashManager
    // e must be non-null, because !! throws and the nonfatal report is skipped; the report is
    // tagged "playVideo".
    crashManager.reportNonfatal(e!!, "playVideo")
}

private fun onPlayerTapped(
    onPlayClicked: () -> Unit,
    player: NBCExoPlayer,
    state: State<VideoViewModel.PlayerState>,
    view: View
) {
    // The callback and play() run only while the state already reports isPlaying; in any other
    // state a tap does nothing.
    if (state.value.isPlaying) {
        onPlayClicked()
        player.play()
    }
}

private fun LifecycleResumePauseEffectScope.pauseOrDisposeResult(
    player: NBCExoPlayer,
    analytics: ExoplayerAnalytics?,
    model: VideoViewModel
): LifecyclePauseOrDisposeEffectResult = onPauseOrDispose {
    // onPauseOrDispose runs this block both when the lifecycle pauses and when the effect leaves
    // composition, so the player is paused in either case; the result must be the last value of
    // the resume block.
    player.pause()
}

/**
 * Returns a setter lambda that writes its Boolean argument into the given state, which triggers
 * recomposition of its readers.
 */
private fun VerticalVideoPlayerControlsLambdaUpdate(state: MutableState<Boolean>): (Boolean) -> Unit = { state.value = it }

/**
 * Video seek bar overlay
 *
 * @param exoPlayer The ExoPlayer instance to control
 * @param notPaused Whether playback is expected to be running
 * @param visible Whether the controls are visible
 * @param onStartSeek Callback passed on to the seekbar's start-seek callback
 * @param onSeek Callback after the player was seeked
 * @param modifier Modifier for the control container
 */
@Composable
fun VideoSeekBar(
    exoPlayer: ExoPlayer,
    notPaused : Boolean,
    visible: Boolean,
    onStartSeek: () -> Unit,
    onSeek: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // True while the user drags the thumb; it is one of the polling effect's keys, so dragging
    // stops position polling.
    var userIsSeeking by remember { mutableStateOf(false) }
    var current by remember { mutableLongStateOf(0L) }
    var sliderPosition by remember { mutableFloatStateOf(0f) }
    // ExoPlayer reports an unknown duration as a negative value, so it is clamped to 0 until
    // STATE_READY supplies the real one.
    var duration by remember { mutableLongStateOf(exoPlayer.duration.coerceAtLeast(0)) }
    var isReady by remember { mutableStateOf(false) }
    // remember has no key, so only the first notPaused value seeds this; after that only
    // onIsPlayingChanged updates it.
    var isNotPaused by remember { mutableStateOf(notPaused) }

    // Playback should run but the player is not playing: let position updates start
    if (isNotPaused && !exoPlayer.isPlaying) {
        // This write happens during composition. The shown code only ever sets isReady to true and
        // never clears it.
        isReady = true
    }

    // Set up player event listener
    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    isReady = true
                    // The duration is refreshed on every STATE_READY, so a length that becomes
                    // known only after buffering is picked up.
                    duration = exoPlayer.duration.coerceAtLeast(0)
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                isNotPaused = isPlaying
            }
        }
        exoPlayer.addListener(listener)

        // The listener is removed on dispose or when a new exoPlayer key restarts the effect, so a
        // replaced player keeps no stale listener.
        onDispose { exoPlayer.removeListener(listener) }
    }


    // Update current position periodically - only when playing, ready and not seeking
    LaunchedEffect(isReady, isNotPaused, userIsSeeking) {
        if (isReady && isNotPaused && !userIsSeeking) {
            // The loop ends only when the effect is cancelled, either because a key changes or
            // because the composable leaves; cancellation takes effect at delay().
            while (true) {
                val currentPosition = exoPlayer.currentPosition
                // Only update when the position changed
                if (currentPosition != current) {
                    current = currentPosition
                    // The fraction is position divided by duration, clamped to 0..1. For example,
                    // 30000 ms of 60000 ms gives 0.5.
                    sliderPosition =
                        (currentPosition.toFloat() / duration).coerceIn(0f, 1f)
                }
                // Wait until the next 200 ms step, but at least 100 ms
                val updateInterval = (current / 200 + 1) * 200
                // At current=1250, updateInterval=(6+1)*200=1400 and the delay is 150 ms. At
                // current=1390 the gap is 10 ms, so it is raised to 100 ms.
                val delayTime = (updateInterval - current).coerceAtLeast(100)
                delay(delayTime)
            }
        }
    }

    // Overlay controls
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // Everything below sits inside AnimatedVisibility, so it fades in and out with visible;
        // the polling above keeps running while it is hidden.
        Box(
            modifier = modifier
                .fillMaxWidth()
                .background(color = Color.Black.copy(alpha = 0.54f))
        ) {
            // Each drag step sets userIsSeeking and moves the thumb, and the label shows
            // sliderPosition*duration, so the time follows the thumb. When the drag finishes,
            // userIsSeeking is cleared, the key change restarts polling, and the onStartSeek
            // callback is invoked.
            Column(
                modifier = Modifier
                    .padding(10.dp)
                    .fillMaxWidth()
            ) {
                // Time indicators and slider
                VideoPlayerSeekbar(
                    duration = duration,
                    currentPosition = (sliderPosition * duration).toLong(),
                    onValueChange = {
                        userIsSeeking = true
                        sliderPosition = it
                    },
                    onStartSeek = {
                        userIsSeeking = false
                        onStartSeek()
                    },
                    progress = sliderPosition,
                    onSeek = { position ->
                        exoPlayer.seekTo(position)
                        onSeek()
                    }
                )
            }
        }
    }
}

@Preview
@Composable
private fun VerticalVideoPlayerPreview(
    form: VideoInfo.ShortForm = previewShortForm(),
    modifier: Modifier = Modifier
) {
    // Shows the controls and a seek bar with fixed values, and all callbacks are empty. A progress
    // of 0.7 matches 42000 of 60000 ms, so the labels read 00:42 and 01:00.
    Box(modifier = Modifier.fillMaxSize().background(color = Color(0xFF222222))) {
        Column (modifier = Modifier.width(200.dp).align(alignment = Alignment.Center)){
            VerticalVideoPlayerControls(
                form,
                true,
                true,
                false,
                VideoPosition.INLINE,
                {},
                {},
                {},
                {},
                {},
                {},
                modifier.width(120.dp)
            )

            VideoPlayerSeekbar(
                duration = 60_000L,
                currentPosition = 42_000L,
                onSeek = {},
                onStartSeek = {},
                onValueChange = {},
                progress = 0.7f,
            )
        }
    }
}

@Composable
@Suppress("unused")
fun VerticalVideoPlayerPreviewOnly(
    form: VideoInfo.ShortForm = previewShortForm(),
    modifier: Modifier = Modifier
) {
    // Holds the column's measured pixel size, which onGloballyPositioned updates after each
    // layout.
    var size by remember { mutableStateOf(IntSize.Zero) }

    Box(modifier = Modifier.fillMaxSize().background(color = Color(0xFF222222))) {
        Column(modifier = Modifier.width(200.dp).align(alignment = Alignment.Center).background(color = Color.White).padding(horizontal = 10.dp)
            .onGloballyPositioned { coordinates -> size = coordinates.size },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Bottom
        ) {
            // The title is nullable, and orEmpty() shows an empty label when it is null. The
            // modifier parameter is applied here rather than to the outer Box.
            Text(
                text = form.title.orEmpty(),
                modifier = modifier.width(180.dp)
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideoPlayerSeekbar(
    duration: Long,
    currentPosition: Long,
    onValueChange: (Float) -> Unit,
    onStartSeek: () -> Unit,
    progress: Float,
    onSeek: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // Lays out the elapsed label, a slider that takes the remaining width through weight(1f), and
    // the total label, all spaced 10 dp apart.
    Row(modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically)
    {
        // Time labels are hidden from accessibility services
        Text(
            text = DateUtils.formatElapsedTime(currentPosition / 1000),
            color = Color.White,
            modifier = Modifier.clearAndSetSemantics { }
        )

        // Seek bar slider
        val interactionSource = remember { MutableInteractionSource() }

        // Every drag step reports both the raw fraction and a millisecond seek target. For
        // example, 0.7 of 60000 ms seeks to 42000. onValueChangeFinished fires once when the drag
        // ends.
        Slider(
            value = progress,
            onValueChange = {
                onValueChange(it)
                onSeek((it * duration).toLong())
            },
            onValueChangeFinished = {onStartSeek()},
            valueRange = 0f..1f,
            colors = SliderDefaults.colors(
                    thumbColor = Color(0xFFFF4800),
                    activeTrackColor = Color(0xFFFF4800),
                    inactiveTrackColor = Color.Gray
            ),
            interactionSource = interactionSource,
            modifier = Modifier.weight(1f)
        )

        // formatElapsedTime takes whole seconds, so the milliseconds are divided by 1000 and any
        // remainder is dropped; 60000 ms shows as 01:00.
        Text(
            text = DateUtils.formatElapsedTime(duration / 1000),
            color = Color.White,
            modifier = Modifier.clearAndSetSemantics { }
        )
    }
}

/**
 * The clip the previews show.
 */
private fun previewShortForm() = VideoInfo.ShortForm(
    freewheelSection = null, playlistPosition = 0, adobeMap = emptyMap(), nielsen = HashMap(),
    comscore = HashMap(), mparticle = HashMap(), id = "preview", title = "Test Title",
    externalId = null, videoDuration = null, isLive = false, fileName = null, contentSrc = null,
    thumbnail = "Test Thumbnail Url", srtUrl = null, vttUrl = null, url = "Test Thumbnail Url",
    summary = "Test Feed Title", targetingMap = emptyMap(), pubDate = null
)
