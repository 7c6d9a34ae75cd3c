/*
 * Models one content API item that Jackson reads polymorphically: the "type" property picks Story,
 * Video, LiveVideo, Slideshow, FastChannelItem or Front, and a missing or unknown type gives a
 * plain ContentItem. Every property is nullable with a null default, so sparse JSON still builds
 * an object. relatedContent nests further items, each resolved by the same type rule, and the
 * item's paywall state comes from Gateable.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.util.Date
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * One item of the content API (story, video, slideshow, live video, channel, front); the JSON
 * field "type" names the kind.
 */
@Serializable
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type", defaultImpl = ContentItem::class)
@JsonSubTypes(
    JsonSubTypes.Type(value = Story::class, name = "story"),
    JsonSubTypes.Type(value = Video::class, name = "video"),
    JsonSubTypes.Type(value = LiveVideo::class, name = "liveVideo"),
    JsonSubTypes.Type(value = Slideshow::class, name = "slideshow"),
    JsonSubTypes.Type(value = FastChannelItem::class, name = "fastChannel"),
    JsonSubTypes.Type(value = Front::class, name = "front")
)
open class ContentItem(
    var id: String? = null,
    var headline: String? = null,
    @Contextual var published: Date? = null,
    var showEyebrow: Boolean? = null,
    var showTimestamp: Boolean? = null,
    var showRedLabel: Boolean? = null,
    var tease: String? = null,
    var imageURL: ImageURL? = null,
    var alternateTeases: AlternateTeases? = null,
    var summary: String? = null,
    var isLocal: Boolean? = null,
    var isUpdated: Boolean? = null,
    var breaking: Boolean? = null,
    var url: String? = null,
    var label: String? = null,
    var opinion: Boolean? = null,
    var author: String? = null,
    var publisher: Publisher? = null,
    var tracking: Analytics? = null,
    var relatedContent: List<ContentItem>? = null
) : Gateable() {
    var branding: String? = null

    @Serializable
    class AlternateTeases(val aspect1x1: String? = null)

    @Serializable
    class Publisher(val text: String? = null, val url: String? = null)
}
