package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonTypeInfo
import kotlinx.serialization.Serializable

/**
 * A photo gallery, shown in the slideshow screen.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = Slideshow::class)
@Serializable
class Slideshow : ContentItem()
