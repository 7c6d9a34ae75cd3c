/*
 * API response carrying at most one podcast, which callers can read but not reassign.
 */
package com.cylara.model.structures

import com.cylara.composables.audiostreams.ui.models.Podcast

class FeaturedPodcastResponse : ApiResponse() {
    var podcast : Podcast? = null
        private set
}
