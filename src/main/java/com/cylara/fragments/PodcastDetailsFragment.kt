/*
 * Shows a podcast show, or one of its episodes, in a Compose screen driven by a shared
 * PodcastViewModel. On a fresh start, the constructor's podcast and episode are pushed into the
 * view model. After the fragment is re-created, only the saved flag that chooses episode or show
 * is restored, and the view model keeps the selection across configuration changes. The Compose
 * content picks one of the two screens by that flag. Both screens get a back action that pops the
 * fragment stack and a callback that sends page analytics.
 */
package com.cylara.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import com.cylara.composables.audiostreams.ui.models.Podcast
import com.cylara.composables.audiostreams.ui.models.PodcastEpisode
import com.cylara.composables.podcast.PodcastDetails
import com.cylara.composables.podcast.PodcastEpisodeDetails
import com.cylara.injection.AppModule
import com.cylara.model.structures.Analytics
import com.cylara.podcasts.PodcastViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A podcast show's screen ([PodcastDetails]), opened by MainActivity.RouteToPodcastDetail: the
 * podcast tapped is set first, and the screen then fetches its details by the podcast's s3Key.
 * Given an episode (MainActivity.RouteToPodcastEpisodeDetail), it shows that episode's screen
 * ([PodcastEpisodeDetails]) instead.
 */
class PodcastDetailsFragment(private val podcast: Podcast? = null, private val episode: PodcastEpisode? = null) : Fragment() {
    private val podcastViewModel: PodcastViewModel by viewModel()
    /**
     * Comes from the constructor argument. A re-created fragment gets the default null episode, so
     * onCreate must restore the saved value to keep showing an episode.
     */
    private var showEpisode = episode != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after re-creation the constructor values are the null defaults,
        // and pushing them would wipe the selection the view model still holds.
        if (savedInstanceState == null) {
            podcastViewModel.setCurrentPodcastDetails(podcast)
            podcastViewModel.setCurrentPodcastEpisodeDetails(episode)
        } else {
            // Falls back to the constructor-derived value if the key is absent.
            showEpisode = savedInstanceState.getBoolean("show_episode", showEpisode)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read back in onCreate.
        outState.putBoolean("show_episode", showEpisode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Ties the composition's disposal to the fragment's view lifecycle rather than to the
            // ComposeView being detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val onBackPressed = { parentFragmentManager.popBackStack() }
                val trackViewPage: (Analytics) -> Unit = { AppModule.eventTracker.trackPageAnalytics(it) }
                if (!showEpisode) PodcastDetails(podcastViewModel, onBackPressed, trackViewPage)
                else PodcastEpisodeDetails(podcastViewModel, onBackPressed, trackViewPage)
            }
        }
}
