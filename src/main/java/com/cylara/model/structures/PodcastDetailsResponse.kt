/*
 * Holds a podcast details response on top of ApiResponse: text fields, episode and season lists, a
 * single episode and tracking data, all marked for kotlinx.serialization.
 */
package com.cylara.model.structures

import com.cylara.composables.audiostreams.ui.models.PodcastEpisode
import com.cylara.composables.audiostreams.ui.models.PodcastSeason
import kotlinx.serialization.Serializable

@Serializable
class PodcastDetailsResponse : ApiResponse() {
    var description: String? = null
        private set
    var tease: String? = null
        private set
    var title: String? = null
        private set
    var type: String? = null
        private set
    /**
     * Unlike the other var fields, lastUpdated and started have public setters, so code outside
     * the class can change them.
     */
    var lastUpdated: String? = null
    var started: String? = null
    var s3Key: String? = null
        private set
    val episodes: List<PodcastEpisode?>? = emptyList()
    internal val seasons: List<PodcastSeason?>? = emptyList()
    var episode: PodcastEpisode? = null
        private set
    var tracking: Analytics? = null
        private set
}
