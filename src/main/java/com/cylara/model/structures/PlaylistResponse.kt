package com.cylara.model.structures

/**
 * A video playlist of the content API.
 */
class PlaylistResponse : ApiResponse() {
    var id: String? = null
        private set
    var headline: String? = null
        private set
    var header: String? = null
        private set
    var videos: List<Video?>? = null
        private set
}
