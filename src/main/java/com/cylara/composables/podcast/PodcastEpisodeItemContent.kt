/*
 * Renders one grid cell of a podcast's episode list by casting the item at the index to an episode
 * and drawing it as a tile with a test tag, tease text and click handler.
 */
package com.cylara.composables.podcast

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.cylara.composables.PodcastDetailsTestTags
import com.cylara.composables.audiostreams.ui.models.Podcast
import com.cylara.composables.audiostreams.ui.models.PodcastEpisode

class PodcastEpisodeItemContent(
    private val items: List<Any>,
    private val podcast: Podcast
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope,
        index: Int) {
        // Throws ClassCastException unless the item at this index is a PodcastEpisode.
        val episode = items[index] as PodcastEpisode
        PodcastEpisodeTile(
            podcast = podcast,
            itemModifier = Modifier.testTag(PodcastDetailsTestTags.episodeTitle("episode_$index")),
            tease = episode.tease ?: podcast.tease ?: "",
            episode = episode,
            onPodcastEpisodeClickHandler = remember(episode, podcast) {
                // Keyed on episode and podcast, so one handler survives recompositions and a new
                // one is built only when either changes.
                PodcastEpisodeClickHandler(episode, podcast)
            }
        )
    }

}
