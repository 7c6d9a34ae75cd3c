package com.cylara.model.modules

import com.cylara.model.structures.ContentItem

/**
 * A web widget embedded in a front; height (px) is learnt from the page, items show below it.
 */
class WebModule : Module() {
    var url: String? = null
    var height: Int? = null
    var items: List<ContentItem?>? = null
}
