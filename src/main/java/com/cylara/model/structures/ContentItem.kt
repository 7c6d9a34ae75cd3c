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
    val id: String? = null,
    val headline: String? = null,
    @Contextual val published: Date? = null,
    val showEyebrow: Boolean? = null,
    val showTimestamp: Boolean? = null,
    val showRedLabel: Boolean? = null,
    val tease: String? = null,
    val imageURL: ImageURL? = null,
    val alternateTeases: AlternateTeases? = null,
    val summary: String? = null,
    val isLocal: Boolean? = null,
    val isUpdated: Boolean? = null,
    val breaking: Boolean? = null,
    val url: String? = null,
    val label: String? = null,
    val opinion: Boolean? = null,
    val author: String? = null,
    val publisher: Publisher? = null,
    val tracking: Analytics? = null,
    val relatedContent: List<ContentItem>? = null
) {
    @Serializable
    class AlternateTeases(val aspect1x1: ImageURL? = null)

    @Serializable
    class Publisher(val text: String? = null, val url: String? = null)
}
