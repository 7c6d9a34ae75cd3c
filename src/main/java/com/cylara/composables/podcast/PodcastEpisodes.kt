/*
 * Wraps a list of podcast episodes in one data class value.
 */
package com.cylara.composables.podcast

import com.cylara.composables.audiostreams.ui.models.PodcastEpisode

data class PodcastEpisodes(
    val episodes: List<PodcastEpisode>
) {}
