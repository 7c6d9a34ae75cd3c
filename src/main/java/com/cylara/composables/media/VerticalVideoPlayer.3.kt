/*
 * Shows one vertical short-form video cell. It starts with an ad when the user is not ad-free and
 * ads are enabled, then swaps to the video player once the ad reports that it is hidden. The
 * container records its measured size so the ad is drawn only after layout has given it real
 * bounds. Three private helpers take a DisposableEffectScope and return a DisposableEffectResult.
 * Each one pairs a window flag or a listener with the object that undoes it when the effect is
 * disposed.
 */
package com.cylara.composables.media

import android.view.Window
import android.view.WindowManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import com.cylara.R
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.model.structures.VideoInfo
import com.cylara.video.NBCExoPlayer

// Keeps the screen on while the video plays without an error.
private fun windowFlagsEffect(
    window: Window?,
    state: State<VerticalVideoViewModel.ViewState>,
    disposableEffectScope: DisposableEffectScope,
): DisposableEffectResult = with(disposableEffectScope) {
    // The flag is cleared on error so that a failed video does not keep the screen awake. A null
    // window makes both branches do nothing.
    if (state.value.hasError) {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    // The disposer returned here is the effect's result, so it runs when the effect restarts or
    // leaves composition.
    WindowFlagsDisposer(window)
}

private fun addPlayerListener(
    player: NBCExoPlayer,
    state: MutableState<Boolean>,
    model: VideoViewModel,
    disposableEffectScope: DisposableEffectScope,
): DisposableEffectResult = with(disposableEffectScope) {
    // A fresh listener is made on each run of the effect, and that same instance is handed to the
    // disposer alongside the model.
    val listener = PlayerListener(state)
    player.addListener(listener)
    PlayerDisposer(player, listener, model)
}

private fun seekBarListener(
    player: ExoPlayer,
    longState: MutableLongState,
    flagState: MutableState<Boolean>,
    sizeState: MutableState<IntSize>,
    disposableEffectScope: DisposableEffectScope,
): DisposableEffectResult = with(disposableEffectScope) {
    // The disposer receives the exact listener instance that was added, so it can remove that one.
    val listener = SeekBarPlayerListener(player, longState, flagState, sizeState)
    player.addListener(listener)
    SeekBarPlayerDisposer(player, listener)
}

@Composable
fun VerticalVideoPlayerContainer(
    form: VideoInfo.ShortForm,
    isVideoSelected: Boolean,
    isAdFree: Boolean,
    position: VideoPosition,
    isAdEnabled: Boolean,
    onFirstFrame: () -> Unit,
    onPositionChange: (Boolean) -> Unit,
    onVideoStateChange: (Boolean) -> Unit,
    onSeekChange: (Boolean) -> Unit,
    onRetry: () -> Unit,
    analytics: ExoplayerAnalytics,
    addNavigationBarPadding: Boolean,
    modifier: Modifier = Modifier,
) {
    val canShowAds = !isAdFree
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
            // The lambda is remembered under these keys, so it keeps the same identity unless one
            // of them changes. It passes the showingAd holder itself, not its current value.
            val restartVideo = remember(analytics, showingAd, form, isVideoSelected, canShowAds) {
                {
                    shouldRestartVideo(
                        analytics = analytics,
                        form = form,
                        isVideoSelected = isVideoSelected,
                        canShowAds = canShowAds,
                        showingAd = showingAd,
                    )
                }
            }
            // The player fills the padded Box and gets restartVideo along with the caller's
            // callbacks.
            VerticalVideoPlayer(
                form = form,
                isVideoSelected = isVideoSelected,
                position = position,
                isAdEnabled = isAdEnabled,
                onFirstFrame = onFirstFrame,
                onPositionChange = onPositionChange,
                onVideoStateChange = onVideoStateChange,
                onSeekChange = onSeekChange,
                restartVideo = restartVideo,
                onRetry = onRetry,
                modifier = Modifier.fillMaxSize(),
                analytics = analytics,
            )
        }
    }
}
