/*
 * Content item with optional light and dark logo URLs, a web URL and an accessibility label, all
 * null until set.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonTypeInfo
import kotlinx.serialization.Serializable

/**
 * When Jackson finds no usable type name, it deserializes into this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = FastChannelItem::class)
@Serializable
class FastChannelItem : ContentItem() {
    var lightLogoUrl: String? = null
    var darkLogoUrl: String? = null
    var webUrl: String? = null
    var accessibilityLabel: String? = null
}
