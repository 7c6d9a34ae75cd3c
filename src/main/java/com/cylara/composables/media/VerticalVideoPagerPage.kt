/*
 * Renders one page of a vertical short-form video pager. The class holds the playlist, pager,
 * analytics and shared index state, and Content is called for each page index. It works out the
 * page's position, adds a fling detector only on the last page, and starts an analytics session
 * when the selected index changes. It then shows a preview player, an error dialog or the real
 * player.
 */
package com.cylara.composables.media

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitVerticalDragOrCancellation
import androidx.compose.foundation.gestures.awaitVerticalTouchSlopOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.input.pointer.util.addPointerInputChange
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import com.cylara.R
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.analytics.VideoInitiate
import com.cylara.model.structures.VideoInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * previousVideoIndex is read and written across all pages. A value of -1 marks that no video
 * session has been tracked yet.
 */
internal class VerticalVideoPagerPage(
    private val playlist: List<VideoInfo.ShortForm>,
    private val pageCount: Int,
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState,
    private val analytics: ExoplayerAnalytics,
    private val firstVideoInitiate: VideoInitiate,
    private val modifier: Modifier,
    private val viewModel: VerticalVideoViewModel,
    private val disableAds: Boolean,
    private val addBottomNavigationPadding: Boolean,
    private val selectedVideo: MutableIntState,
    private val previousVideoIndex: MutableIntState,
    private val viewState: State<VerticalVideoViewModel.ViewState>,
) {

    @Composable
    fun PagerScope.Content(index: Int) {
        val videoInfo = playlist[index]
        val isSelected = index == selectedVideo.intValue
        // Index 0 is tested before lastIndex, so a one-item playlist never gets END. With three
        // videos, 0 is BEGINNING, 1 is MIDDLE and 2 is END, while pageCount 1 gives SINGLE.
        val position = when (index) {
            0 -> {
                if (pageCount == 1) {
                    VideoPosition.SINGLE
                } else {
                    VideoPosition.BEGINNING
                }
            }
            playlist.lastIndex -> VideoPosition.END
            else -> VideoPosition.MIDDLE
        }
        // Only the END page gets a fling detector; other pages get a plain Modifier, which adds
        // nothing when chained.
        val swipeSettings = if (position == VideoPosition.END) {
            Modifier.pointerInput(Unit) {
                // One tracker is shared by all gestures of this pointer input
                val velocityTracker = VelocityTracker()
                awaitEachGesture {
                    val down =
                        awaitFirstDown()
                    // Returns null if the gesture is cancelled before vertical slop, which leaves
                    // lastChange null and so blocks the swipe. The slop change is consumed, as the
                    // detector returns it only then.
                    val postSlopChange = awaitVerticalTouchSlopOrCancellation(
                        pointerId = down.id,
                        onTouchSlopReached = { change, _ ->
                            change.consume()
                            velocityTracker.addPointerInputChange(change)
                        }
                    )
                    var lastChange = postSlopChange

                    if (postSlopChange != null && postSlopChange.pressed) {
                        var verticalDragOrCancellation = awaitVerticalDragOrCancellation(postSlopChange.id)
                        lastChange = verticalDragOrCancellation
                        // Each pressed move feeds the tracker and is consumed, so the pager does
                        // not drag (and cancel the swipe's page change) meanwhile. The loop stops
                        // on a lift, on a non-pressed change, or when the drag call returns null on
                        // cancellation.
                        while (verticalDragOrCancellation != null) {
                            if (verticalDragOrCancellation.changedToUp()) {
                                break
                            } else if (verticalDragOrCancellation.pressed) {
                                velocityTracker.addPointerInputChange(verticalDragOrCancellation)
                                verticalDragOrCancellation.consume()
                            }
                            if (!verticalDragOrCancellation.pressed) {
                                break
                            }
                            verticalDragOrCancellation =
                                awaitVerticalDragOrCancellation(verticalDragOrCancellation.id)
                            lastChange = verticalDragOrCancellation
                        }
                    }

                    // A swipe fires only when the final change is a lift and the tracker's y
                    // velocity magnitude exceeds 30.
                    if ((lastChange?.changedToUp() == true)
                        && abs(velocityTracker.calculateVelocity().y) > 30f
                    ) {
                        // The page change is launched in the class's coroutineScope, outside the
                        // pointer-input handler.
                        coroutineScope.launch {
                            pagerState.swipeToAdjacentPage()
                        }
                    }
                }
            }
        } else {
            Modifier
        }
        if (isSelected) {
            // Recomposing the selected page keeps index equal to previousVideoIndex, so a session
            // starts once per selection change.
            if (index != previousVideoIndex.intValue) {
                analytics.videoInfo = videoInfo
                // The first tracked video uses firstVideoInitiate and later ones use MANUAL. For
                // example, selecting 0 while previous is -1 uses firstVideoInitiate and stores 0;
                // moving to 1 then tracks MANUAL.
                analytics.videoInfo?.initiate =
                    if (previousVideoIndex.intValue == -1) {
                        firstVideoInitiate
                    } else {
                        VideoInitiate.MANUAL
                    }
                analytics.trackNewVideoSession()
                if (previousVideoIndex.intValue == -1) viewModel.onStartVideoPlayer()
                previousVideoIndex.intValue = index
            }
        }
        // Preview mode shows a static player. Otherwise, a page whose id matches errorVideoId gets
        // a centered retry dialog in place of the player.
        if (LocalInspectionMode.current) {
            VerticalVideoPlayerPreviewOnly(videoInfo, Modifier.fillMaxSize())
        } else if (viewState.value.errorVideoId == videoInfo.id) {
            Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                PlaybackErrorDialog(
                    onConfirmation = { viewModel.clearErrorVideo() },
                    dialogText = stringResource(R.string.video_error_two_lines)
                )
            }
        } else {
            val didShowOnboarding = viewState.value.didShowOnboarding
            VerticalVideoPlayerContainer(
                form = videoInfo,
                isVideoSelected = isSelected,
                isAdFree = disableAds,
                position = position,
                isAdEnabled = didShowOnboarding,
                onNext = { viewModel.onSkipTo(1) },
                onPrevious = { viewModel.onSkipTo(-1) },
                onShare = viewModel::onShareVideo,
                onShouldRepeat = { viewModel.onVideoEnded(position) },
                onError = { viewModel.setErrorVideo(videoInfo.id) },
                analytics = analytics,
                addNavigationBarPadding = addBottomNavigationPadding,
                modifier = Modifier
                    .fillMaxSize()
                    .then(swipeSettings)
            )
        }
    }
}

/**
 * A vertical swipe on the last page: goes to the page before it (the next one, if any).
 */
private suspend fun PagerState.swipeToAdjacentPage() =
    animateScrollToPage(if (currentPage < pageCount - 1) currentPage + 1 else currentPage - 1)
