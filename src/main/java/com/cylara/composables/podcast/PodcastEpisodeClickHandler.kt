/*
 * Turns an episode tap into navigation: invoking the handler writes a debug log with the
 * constructor episode's title, then posts a route event carrying the stored podcast and the
 * episode passed at call time to the app's event bus.
 */
package com.cylara.composables.podcast

import android.content.Context

import com.cylara.activities.MainActivity
import com.cylara.composables.audiostreams.ui.models.Podcast
import com.cylara.composables.audiostreams.ui.models.PodcastEpisode
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog

const val TAG = "PodcastDetailsFragment"

internal class PodcastEpisodeClickHandler(private val episode: PodcastEpisode, private val podcast: Podcast) :
    (Context, PodcastEpisode) -> Unit {
    override operator fun invoke(context: Context, podcastEpisode: PodcastEpisode) {
        NBCLog.d(TAG, "Podcast Episode clicked: ${episode.title}")
        AppModule.eventBus.post(
            MainActivity.RouteToPodcastEpisodeDetail(
                podcast,
                podcastEpisode
            )
        )
    }
}
