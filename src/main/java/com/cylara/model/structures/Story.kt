package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonTypeInfo
import kotlinx.serialization.Serializable

/**
 * An article, shown in the web view. subType tells a live story or live blog from a plain one;
 * external stories open in the browser.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = Story::class)
@Serializable
class Story : ContentItem() {
    var subType: SubType = SubType.UNDEFINED
    var external: Boolean? = null

    enum class SubType { LIVE, LIVE_BLOG, @JsonEnumDefaultValue UNDEFINED }
}
