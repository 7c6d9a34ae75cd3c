/*
 * API response carrying an optional array of modules and tracking analytics, both read-only to
 * callers.
 */
package com.cylara.model.structures

import com.cylara.model.modules.Module

class FrontResponse : ApiResponse() {
    var data: Array<Module>? = null
        private set
    var tracking: Analytics? = null
        private set
}
