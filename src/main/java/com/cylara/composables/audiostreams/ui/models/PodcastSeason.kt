/*
 * Serializable season with an optional title and an episode list; the list and its entries may be
 * null, and the list defaults to empty.
 */
package com.cylara.composables.audiostreams.ui.models

import kotlinx.serialization.Serializable

@Serializable
data class PodcastSeason (
    val title: String? = null,
    val episodes: List<PodcastEpisode?>? = emptyList(),
)
