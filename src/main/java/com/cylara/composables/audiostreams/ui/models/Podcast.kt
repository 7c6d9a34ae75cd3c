/*
 * Serializable podcast model carrying text fields, timestamps kept as strings, episode and season
 * lists, a single episode and tracking data.
 */
package com.cylara.composables.audiostreams.ui.models

import com.cylara.model.structures.Analytics
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys still decode; the lists default to empty but may
 * also hold null.
 */
@Serializable
data class Podcast(
    val description: String? = null,
    val tease: String? = null,
    val title: String? = null,
    val type: String? = null,
    var lastUpdated: String? = null,
    var started: String? = null,
    val s3Key: String? = null,
    val episodes: List<PodcastEpisode?>? = emptyList(),
    val seasons: List<PodcastSeason?>? = emptyList(),
    val episode: PodcastEpisode? = null,
    val tracking: Analytics? = null
)
