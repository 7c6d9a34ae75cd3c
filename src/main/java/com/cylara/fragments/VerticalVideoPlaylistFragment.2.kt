/*
 * Shows a full-screen vertical video player in a fixed dark theme. A Scaffold pads its content for
 * the safe-drawing insets minus the system bars. Inside, a Surface fills that space and hosts the
 * video container, which receives the view model, the ad flag and an analytics object built on the
 * app's event tracker.
 */
package com.cylara.fragments

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel

import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.analytics.MediaScreen
import com.cylara.analytics.VideoInitiate
import com.cylara.composables.media.TopRightButtonType
import com.cylara.composables.media.VerticalVideoContainer
import com.cylara.composables.media.VerticalVideoViewModel
import com.cylara.injection.AppModule
import com.cylara.model.structures.VideoInfo
import com.cylara.ui.theme.NewsTheme

/**
 * By default the model comes from viewModel(), so callers under the same ViewModelStoreOwner share
 * one instance.
 */
@Composable
fun VerticalVideo(
    model: VerticalVideoViewModel = viewModel(),
    disableAds: Boolean = false
) {
    // A black surface with white content keeps the player dark whatever the app theme is.
    NewsTheme(
        colorScheme = darkColorScheme(
            surface = Color.Black,
            onSurface = Color.White
        ),
        content = {
            Scaffold(
                contentWindowInsets = WindowInsets.safeDrawing.exclude(WindowInsets.systemBars),
                content = { innerPadding ->
                    Surface(modifier = Modifier.padding(innerPadding).fillMaxSize()) {
                        // Playback is initiated manually, the top-right button closes, and
                        // controls are always shown.
                        VerticalVideoContainer(model = model, disableAds = disableAds, videoInitiate = VideoInitiate.MANUAL, exoplayerAnalytics = object :
                            ExoplayerAnalytics(AppModule.eventTracker) {
                            // It starts null and is a var, so it can be reassigned.
                            override var videoInfo: VideoInfo.ShortForm? = null

                            override val mediaScreen: MediaScreen = MediaScreen.FULL
                        }, modifier = Modifier.fillMaxSize(), topRightButtonType = TopRightButtonType.CLOSE, forceToShowControls = true)
                    }
                }
            )
        }
    )
}
