/*
 * Renders the Shorts tab by reading the shorts tab view model's state and choosing one of four
 * screens inside ShortsScaffold: offline, loading, an error screen with a reload action, or the
 * vertical video player. ShortsContainer collects state from both view models and starts a content
 * load once. The isOffline and isLoading flags pick the branch, and each branch sets
 * DarkThemeUtil's dark theme before it draws. Videos are gathered from every VerticalVideoModule
 * in the loaded modules and passed to the player view model with a start index. ShortsScaffold
 * shows an empty top bar only while offline.
 */
package com.cylara.composables.shortsTab

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cylara.R
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.analytics.MediaScreen
import com.cylara.analytics.VideoInitiate
import com.cylara.composables.BaseTabViewModel
import com.cylara.composables.PrimaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.listentab.ui.components.OfflineScreen
import com.cylara.composables.media.TopRightButtonType
import com.cylara.composables.media.VerticalVideoContainer
import com.cylara.composables.media.VerticalVideoViewModel
import com.cylara.injection.AppModule
import com.cylara.model.modules.VerticalVideoModule
import com.cylara.model.structures.VideoInfo
import com.cylara.ui.theme.NewsTheme
import com.cylara.utils.DarkThemeUtil

/**
 * videoId chooses the starting video, errorScreenAction becomes the error screen's Reload click
 * handler, and disableAds is passed straight to VerticalVideoContainer.
 */
@Composable
internal fun ShortsContainer(
    viewModel: VerticalVideoViewModel,
    shortsViewModel: ShortsTabViewModel,
    videoId: String?,
    errorScreenAction: () -> Unit = {},
    disableAds: Boolean = false
) {

    // Both flows are collected with lifecycle awareness, so each new emission recomposes the
    // branch below only while the lifecycle is at least started.
    val shortsTabState by shortsViewModel.viewState.collectAsStateWithLifecycle()
    val verticalVideoState by viewModel.viewState.collectAsStateWithLifecycle()

    // Keyed on Unit, so loadContent runs once when ShortsContainer enters composition and is not
    // repeated on recomposition.
    LaunchedEffect(Unit) {
        shortsViewModel.loadContent()
    }

    NewsTheme {
        ShortsScaffold(shortsTabState) {
            // Offline is checked first, so when isOffline and isLoading are both true the offline
            // screen is shown with the light theme.
            if (shortsTabState.isOffline) {
                DarkThemeUtil.setDarkTheme(false)
                OfflineScreen()
            } else if (!shortsTabState.isLoading) {
                DarkThemeUtil.setDarkTheme(true)
                // set the playlist content and handle error if no content
                val videos =
                    shortsTabState.modules.flatMap { (it as? VerticalVideoModule)?.videos.orEmpty().filterNotNull() }

                // videos is a non-null list, so this only catches the empty case, for example when
                // no module is a VerticalVideoModule or all their video lists are null or hold
                // only nulls.
                if (videos.isNullOrEmpty()) {
                    ShortsErrorScreen(errorScreenAction)
                } else {
                    // start at the requested video, or at the first one if it is not in the list
                    val startIndex = videoId?.let { id ->
                        videos.indexOfFirst { it.id == id }.takeIf { it >= 0 }
                    } ?: 0
                    // With videos [a, b, c] and videoId "c" the start index is 2, while a null or
                    // unmatched videoId gives 0; because this call sits in composition, it repeats
                    // on every recomposition of this branch.
                    viewModel.setVideoPlaylist(startIndex, videos)

                    // The top padding equals the status bar height, so the video surface begins
                    // below the status bar.
                    Surface(
                        modifier = Modifier
                            .padding(top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding())
                            .fillMaxSize()
                    ) {
                        // Arguments are positional and follow VerticalVideoContainer's parameter
                        // order: view model, ad flag, auto initiation, analytics, modifier, top
                        // right button type, then a false flag.
                        VerticalVideoContainer(
                            viewModel,
                            disableAds,
                            VideoInitiate.AUTO,
                            object : ExoplayerAnalytics(AppModule.eventTracker) {
                                override var videoInfo: VideoInfo.ShortForm? = null
                                override val mediaScreen: MediaScreen = MediaScreen.FULL
                            },
                            Modifier
                                .fillMaxSize()
                                .background(Color.Black),
                            TopRightButtonType.SEARCH,
                            false
                        )
                    }
                }
            } else {
                // The loading state keeps the same dark theme as the player, so the screen does
                // not flash light before the videos appear.
                DarkThemeUtil.setDarkTheme(true)
                ShortsLoadingScreen()
            }
        }
    }
}

@Composable
fun ShortsLoadingScreen() {
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // The spinner colour comes from the app's swipe refresh spinner colour resource so that it
        // matches the other loading indicators.
        CircularProgressIndicator(
            color =  colorResource(id = R.color.swipe_refresh_spinner),
            modifier = Modifier.align(Alignment.Center),
        )
    }
}

@Composable
fun ShortsErrorScreen(onConfirmation: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(), // Take up the full screen
        verticalArrangement = Arrangement.Center, // Center vertically
        horizontalAlignment = Alignment.CenterHorizontally // Center horizontally
    ) {
        // Error message text
        Text(
            text = stringResource(id = R.string.video_error_two_lines),
            fontSize = 23.sp,
            textAlign = TextAlign.Center,
            style = TextStyles.videoLabel()
        )

        // Keeps an 18 dp gap between the error message and the Reload button.
        Spacer(modifier = Modifier.height(18.dp))

        // Reload button
        PrimaryButton(
            "Reload",
            textStyle = TextStyles.primaryButton().copy(fontSize = 20.sp),
            shape = RoundedCornerShape(0.dp),
            contentPadding = PaddingValues(
                horizontal = 65.dp, vertical = 12.dp
            ),
            onClick = onConfirmation
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShortsScaffold(
    shortsTabState: BaseTabViewModel.ViewState,
    content: @Composable (PaddingValues) -> Unit
) {
    // The theme's background colour is passed as the Scaffold's contentColor, which children use
    // as their default content colour.
    val background = MaterialTheme.colorScheme.background
    Scaffold(
        topBar = {
            if (shortsTabState.isOffline) {
                // Offline, the bar has an empty title and only takes up top bar space; in all
                // other states the Scaffold has no top bar.
                TopAppBar(title = {})
            }
        },
        content = content,
        contentColor = background
    )
}
