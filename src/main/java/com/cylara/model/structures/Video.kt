/*
 * Models a video content item: the shared fields go straight to the ContentItem constructor, and
 * the extra fields hold duration, stream URL, caption links, an mpx id, ad settings and layout
 * flags. Jackson reads a type name, and kotlinx serialization can also encode it.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.util.Date
import java.util.Locale
import kotlinx.serialization.Serializable

/**
 * With defaultImpl set, input that has no type id is read as a Video.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    defaultImpl = Video::class
)
open class Video(
    id: String? = null, headline: String? = null, published: Date? = null, showEyebrow: Boolean? = null,
    showTimestamp: Boolean? = null, showRedLabel: Boolean? = null, tease: String? = null,
    imageURL: ImageURL? = null, alternateTeases: ContentItem.AlternateTeases? = null, summary: String? = null,
    isLocal: Boolean? = null, isUpdated: Boolean? = null, breaking: Boolean? = null, url: String? = null,
    label : String? = null, opinion: Boolean? = null, author: String? = null, publisher: ContentItem.Publisher? = null,
    tracking: Analytics? = null, relatedContent: List<ContentItem>? = null,
    var duration: String? = null, var videoUrl: String? = null, var captionLinks: CaptionLinks? = null,
    val mpxID: String? = null, val freeWheel: Freewheel? = null,  val associatedPlaylist : String? = null,
    val isVertical: Boolean? = null, val disableAds: Boolean? = null, val preview: String? = null
) : ContentItem(
        id, headline, published, showEyebrow, showTimestamp, showRedLabel, tease, imageURL, alternateTeases,
        summary, isLocal, isUpdated, breaking, url, label, opinion, author, publisher, tracking, relatedContent
    ) {

    /**
     * Holds ad targeting as a nullable key-value map plus a file name.
     */
    @Serializable
    class Freewheel(
        val target: Map<String, String>? = null,
        val fileName: String? = null
    )

    /**
     * A null duration gives false, and the match ignores case, so "LIVE" gives true.
     */
    enum class SubType { CLIP }

    fun isLive() : Boolean = this.duration?.lowercase(Locale.US) == "live"

    /**
     * Holds mutable SRT and WebVTT caption link strings, each of which may be null.
     */
    @Serializable
    class CaptionLinks(
        var srt: String? = null,
        var webvtt:String? = null
    )

}
