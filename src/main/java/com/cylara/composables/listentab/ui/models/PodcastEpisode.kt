/*
 * Describes one podcast episode decoded by kotlinx.serialization; every field is nullable with a
 * null default, so absent JSON keys decode as null instead of failing.
 */
package com.cylara.composables.listentab.ui.models

import com.cylara.model.structures.Analytics
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * explicit is private, so only this class can read it, while episodeThumbnail and podcastName stay
 * mutable after decoding.
 */
@Serializable
data class PodcastEpisode(
    @SerialName("duration")
    val duration: String? = null,
    @SerialName("durationInSeconds")
    val durationInSeconds: Long? = null,
    @SerialName("episodeDetails")
    val episodeDetails: String? = null,
    @SerialName("episodeThumbnail")
    var episodeThumbnail: String? = null,
    @SerialName("podcastName")
    var podcastName: String? = null,
    @SerialName("explicit")
    private var explicit: String? = null,
    @SerialName("title")
    val title: String? = null,
    @SerialName("pubDate")
    val pubDate: String? = null,
    @SerialName("sourceURL")
    val sourceURL: String? = null,
    @SerialName("tracking")
    val tracking: Analytics? = null,

    )
