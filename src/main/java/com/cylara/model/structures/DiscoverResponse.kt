/*
 * The discover page's sections and tracking data; private setters make both read-only outside the
 * class.
 */
package com.cylara.model.structures

import com.cylara.model.modules.DiscoverModule

/**
 * The discover page: its sections.
 */
class DiscoverResponse : ApiResponse() {
    var data: List<DiscoverModule?>? = null
        private set
    var tracking: Analytics? = null
        private set
}
