/*
 * API response carrying an optional array of modules and tracking analytics, both read-only to
 * callers.
 */
package com.cylara.model.structures

import com.cylara.composables.audiostreams.ui.models.Podcast
import com.cylara.model.modules.Module

class FrontResponse : ApiResponse() {
    var data: Array<Module>? = null
        private set
    var tracking: Analytics? = null
        private set
    var podcasts: Array<Podcast?>? = null
        private set
}
