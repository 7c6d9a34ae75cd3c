/*
 * Podcast data for kotlinx.serialization; every field is nullable with a default, so absent keys
 * still decode.
 */
package com.cylara.composables.listentab.ui.models

import kotlinx.serialization.Serializable

/**
 * When the key is missing, episodes defaults to an empty list rather than null.
 */
@Serializable
data class Podcast(
    val description: String? = null,
    val tease: String? = null,
    val title: String? = null,
    val s3Key:String? = null,
    val episodes: List<PodcastEpisode?>? = emptyList(),
    val episode: PodcastEpisode? = null

)
