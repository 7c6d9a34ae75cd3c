package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonTypeInfo
import kotlinx.serialization.Serializable

/**
 * A photo gallery, shown in the slideshow screen.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = Slideshow::class)
@Serializable
class Slideshow : ContentItem() {
    var images: List<Image>? = null

    /** One photo of the gallery, with its credit and caption. */
    @Serializable
    class Image {
        var id: String? = null
        var url: String? = null
        var imageURL: ImageURL? = null
        var headline: String? = null
        var author: String? = null
        var copyright: String? = null
        var caption: String? = null
    }
}
