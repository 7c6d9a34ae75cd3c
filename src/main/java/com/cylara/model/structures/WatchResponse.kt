/*
 * The watch page's playlist modules and tracking data, read-only outside the class.
 */
package com.cylara.model.structures

import com.cylara.model.modules.VideosModule

/**
 * The watch page: its playlists.
 */
class WatchResponse : ApiResponse() {
    var data: Array<VideosModule?>? = null
        private set
    var tracking: Analytics? = null
        private set
}
