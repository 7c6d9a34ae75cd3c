/*
 * Shows the Shorts tab as Compose content inside a fragment. Each view creation starts network
 * monitoring, registers an analytics callback, shows the nav bar and listens for video events from
 * the activity-scoped view model. The network callback is unregistered in onDestroyView. Page
 * analytics are stored when they arrive and tracked again on each resume.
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
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsAction
import com.cylara.composables.media.VerticalVideoEvent
import com.cylara.composables.media.VerticalVideoViewModel
import com.cylara.composables.media.LocalAppModule
import com.cylara.composables.media.LocalVerticalVideoSessionManager
import com.cylara.composables.shortsTab.ShortsContainer
import com.cylara.composables.shortsTab.ShortsTabViewModel
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.structures.Analytics
import com.cylara.model.structures.VideoInfo
import com.cylara.utils.ActivityStarter
import kotlinx.coroutines.launch

/**
 * A Composable-based Shorts screen.
 */
class ShortsFragment(private val videoId: String? = null) : NBCFragment() {
    private val shortsTabViewModel: ShortsTabViewModel by viewModels { ShortsTabViewModel.Factory }
    /**
     * Scoped to the activity, so other screens in the same activity share this instance and its
     * event stream.
     */
    private val videoViewModel: VerticalVideoViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Started on every view creation and balanced by unregisterNetworkCallback in
        // onDestroyView.
        shortsTabViewModel.startNetworkMonitor()
        shortsTabViewModel.trackAnalytics = { tracking ->
            val analytics = tracking as? Analytics
            // Track the page only the first time analytics arrive
            if (this.analytics == null) {
                eventTracker.trackPageAnalytics(analytics)
            }
            // Later arrivals still replace the stored value, so onResume tracks the most recent
            // analytics.
            this@ShortsFragment.analytics = analytics
        }

        eventBus.post(ShowNavBar())

        // Start closes the activity's other players so only vertical video plays, and Share opens
        // the system share sheet.
        viewLifecycleOwner.lifecycleScope.launch {
            videoViewModel.events.collect { event ->
                when (event) {
                    is VerticalVideoEvent.Start -> {
                        (activity as? MainActivity)?.closeOtherPlayersFor(MainActivity.PlayerType.VerticalVideo)
                    }

                    is VerticalVideoEvent.Share -> {
                        share(event.videoInfo)
                    }
                    else -> Unit
                }
            }
        }

        // Read once per view creation, so a flag change only takes effect when the view is
        // rebuilt.
        val verticalVideoAdsDisabled =
            logAndGetFeatureValue(ConfigManager, Features.verticalVideoAds).not()

        return ComposeView(requireContext()).apply {
            // The composition is torn down when the view leaves the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent {
                // Makes the app module and shorts session manager available to everything composed
                // under ShortsContainer.
                CompositionLocalProvider(
                    LocalAppModule provides AppModule,
                    LocalVerticalVideoSessionManager provides AppModule.shortsVideoSessionManager
                ) {
                    // The refresh lambda is remembered per fragment, so recompositions hand
                    // ShortsContainer the same instance.
                    ShortsContainer(
                        viewModel = videoViewModel,
                        shortsViewModel = shortsTabViewModel,
                        videoId = videoId,
                        errorScreenAction = remember(this@ShortsFragment) {
                            {
                                shortsTabViewModel.loadContent()
                            }
                        },
                        disableAds = verticalVideoAdsDisabled,
                    )
                }
            }
        }
    }

    private fun share(video: VideoInfo.ShortForm) {
        // The video URL is passed as the id argument of the share dialog.
        share(video.title, video.url, video.adobeMap)
    }

    fun share(title: String?, id: String?, adobeMap: Map<String, Any?>) {
        // A fragment with no context skips the share silently.
        context?.let {
            ActivityStarter.showSystemShareDialog(it, title, id, AnalyticsAction.VIDEO_SHARE, adobeMap)
        }
    }

    override fun refreshContent() {
    }

    override fun resetFrag() {
        // no-op
    }

    override fun onDestroyView() {
        super.onDestroyView()
        shortsTabViewModel.unregisterNetworkCallback()
    }

    override fun onResume() {
        super.onResume()
        // Stays null until the first analytics callback, so a resume before content loads tracks
        // nothing.
        analytics?.let { eventTracker.trackPageAnalytics(it) }
    }

    companion object
}
