/*
 * Open ApiResponse subclass holding a podcast list, which stays null until set inside the class.
 */
package com.cylara.model.structures

import com.cylara.composables.audiostreams.ui.models.Podcast

open class PodcastResponse : ApiResponse() {
    var podcasts: List<Podcast>? = null
        private set
}
