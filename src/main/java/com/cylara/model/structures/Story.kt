package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonTypeInfo
import kotlinx.serialization.Serializable

/**
 * An article, shown in the web view.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = Story::class)
@Serializable
class Story : ContentItem()
