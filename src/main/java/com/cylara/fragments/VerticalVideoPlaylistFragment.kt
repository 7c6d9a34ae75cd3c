/*
 * Shows a full-screen Compose vertical video player and relays its events to the hosting activity
 * and fragment stack. The view model comes from the activity, so it is shared with the activity
 * and outlives this fragment's views. Creating the view hides the nav bar and starts collecting
 * view model events, which close other players, pop this fragment or open a share sheet. The ads
 * flag is read once per view creation and passed to the composable.
 */
package com.cylara.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsAction
import com.cylara.composables.media.LocalAppModule
import com.cylara.composables.media.LocalVerticalVideoSessionManager
import com.cylara.composables.media.SessionState
import com.cylara.composables.media.VerticalVideoEvent
import com.cylara.composables.media.VerticalVideoViewModel
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.structures.VideoInfo
import com.cylara.utils.ActivityStarter
import com.cylara.utils.configureEdgeToEdge
import kotlinx.coroutines.launch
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
import com.cylara.ui.theme.NewsTheme

class VerticalVideoPlaylistFragment : NBCFragment() {
    /**
     * Scoped to the activity, so the same instance is returned each time this fragment is
     * recreated in that activity.
     */
    private val viewModel by activityViewModels<VerticalVideoViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureEdgeToEdge(applyInsets = false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        eventBus.post(HideNavBar(true))

        viewLifecycleOwner.lifecycleScope.launch {
            // The collector runs in the view's lifecycle scope, so it is cancelled when that
            // scope ends.
            viewModel.events.collect { event ->
                when (event) {
                    is VerticalVideoEvent.Start -> {
                        val mainActivity = activity as? MainActivity
                        mainActivity?.closeOtherPlayersFor(MainActivity.PlayerType.VerticalVideo)
                    }
                    is VerticalVideoEvent.Close -> parentFragmentManager.popBackStack()
                    is VerticalVideoEvent.Share -> share(event.videoInfo)
                    else -> Unit
                }
            }
        }

        // The feature value is cast to Boolean and negated, so true means ads are on and this
        // becomes false.
        val verticalVideoAdsDisabled =
            !(ConfigManager.logAndGetFeatureValue(Features.verticalVideoAds) as Boolean)

        return ComposeView(requireContext()).apply {
            // Releases the composition when the view leaves the window rather than waiting for the
            // fragment to be destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent {
                val appModule = AppModule
                // The session manager comes from the app module and gets a remembered lambda, so
                // the same lambda instance is kept across recompositions.
                CompositionLocalProvider(
                    LocalAppModule provides appModule,
                    LocalVerticalVideoSessionManager provides appModule.verticalVideoSessionManager.apply {
                        // Captions start disabled for vertical video sessions
                        updateSessionState(
                            remember {
                                { state: SessionState ->
                                    state.enableCaptions = false
                                }
                            }
                        )
                    }
                ) {
                    VerticalVideo(viewModel, verticalVideoAdsDisabled)
                }
            }
        }
    }

    private fun share(video: VideoInfo.ShortForm) {
        share(video.title, video.url, video.adobeMap)
    }

    fun share(title: String?, id: String?, adobeMap: Map<String, String>) {
        // When the fragment is not attached, context is null and no share dialog is shown.
        context?.let {
            ActivityStarter.showSystemShareDialog(
                it,
                title,
                id,
                AnalyticsAction.VIDEO_SHARE, // Should we have a reference to the default analytics action?
                adobeMap
            )
        }
    }

    /**
     * Nothing to reload, since content comes from the shared view model.
     */
    override fun refreshContent() {
        //no-op
    }

    override fun resetFrag() {
        //no-op
    }

    companion object
}

/*
 * Shows a full-screen vertical video player in a fixed dark theme. A Scaffold pads its content for
 * the safe-drawing insets minus the system bars. Inside, a Surface fills that space and hosts the
 * video container, which receives the view model, the ad flag and an analytics object built on the
 * app's event tracker.
 */
/**
 * By default the model comes from viewModel(), so callers under the same ViewModelStoreOwner share
 * one instance.
 */
@Composable
internal fun VerticalVideo(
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
                        // Playback is initiated manually and the top-right button closes.
                        VerticalVideoContainer(viewModel = model, disableAds = disableAds, firstVideoInitiate = VideoInitiate.MANUAL, analytics = object :
                            ExoplayerAnalytics(AppModule.eventTracker) {
                            // It starts null and is a var, so it can be reassigned.
                            override var videoInfo: VideoInfo.ShortForm? = null

                            override val mediaScreen: MediaScreen = MediaScreen.FULL
                        }, modifier = Modifier.fillMaxSize(), topRightButtonType = TopRightButtonType.CLOSE, addBottomNavigationPadding = false)
                    }
                }
            )
        }
    )
}
