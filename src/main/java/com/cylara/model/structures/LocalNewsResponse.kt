package com.cylara.model.structures

import com.cylara.model.modules.Module

/**
 * Local news for a zip code: its modules and the local channel.
 */
class LocalNewsResponse : ApiResponse() {
    var data: List<Module?>? = null
        private set
    var fastChannel: String? = null
        private set
}
