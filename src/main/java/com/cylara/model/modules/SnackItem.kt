package com.cylara.model.modules

import com.cylara.R
import com.cylara.injection.AppModule
import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * One entry of a snack menu: a url opens an item, else the id opens a front.
 */
class SnackItem {
    var id: String? = null
    var url: String? = null
    var header: String? = null
    var label: String? = null
    var showRedLabel: Boolean? = null
    var shouldShowBlinkingDot: Boolean = false

    @get:JsonIgnore
    val accessibilityType: String
        get() = if (url == null) AppModule.context.getString(R.string.accessibility_label_section) else ""
}
