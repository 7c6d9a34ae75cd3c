/*
 * Holds one podcast episode's data as a serializable value that also carries a gating flag through
 * its Gateable parent.
 */
package com.cylara.composables.audiostreams.ui.models

import com.cylara.model.structures.Analytics
import com.cylara.model.structures.Gateable
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still works when keys are missing, leaving isGated
 * false and every other field null.
 */
@Serializable
data class PodcastEpisode(
    val id: String? = null,
    val duration: String? = null,
    val durationInSeconds: Long? = null,
    val episodeDetails: String? = null,
    var episodeThumbnail: String? = null,
    var episodeNumber: String? = null,
    var tease: String? = null,
    var podcastName: String? = null,
    var explicit: String? = null,
    val title: String? = null,
    val type: String? = null,
    val pubDate: String? = null,
    val sourceURL: String? = null,
    val tracking: Analytics? = null,
    override var isGated: Boolean? = false,
) : Gateable()
