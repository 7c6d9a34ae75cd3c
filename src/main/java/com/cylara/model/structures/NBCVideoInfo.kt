/*
 * Takes a snapshot of a Video's fields when constructed, with fallbacks for absent data: empty
 * maps for tracking and targeting, and an empty string for id. It also holds mutable playback
 * context that is assigned after construction.
 */
package com.cylara.model.structures

import com.cylara.analytics.VideoInitiate

class NBCVideoInfo(
    video: Video,
    val freewheelSection: String?,
    val playlistPosition: Int
) {
    val adobeMap: Map<String, String> = video.tracking?.adobe ?: emptyMap()
    /**
     * When tracking is null, each instance gets its own new empty HashMap.
     */
    val nielsen: HashMap<String, String> = video.tracking?.nielsen ?: HashMap()
    val comscore: HashMap<String, String> = video.tracking?.comscore ?: HashMap()
    val mparticle: HashMap<String, String> = video.tracking?.mparticle ?: HashMap()
    val title: String? = video.headline
    val externalId: String? = video.mpxID
    val videoDuration: String? = video.duration
    /**
     * Evaluated only once, at construction.
     */
    val isLive: Boolean = video.isLive()
    val fileName: String? = video.freeWheel?.fileName
    val contentSrc: String? = video.videoUrl
    val thumbnail: String? = video.tease
    val srtUrl: String? = video.captionLinks?.srt
    val vttUrl: String? = video.captionLinks?.webvtt
    val targetingMap: Map<String, String> = video.freeWheel?.target ?: emptyMap()
    /**
     * An absent id becomes an empty string, so id is never null.
     */
    val id: String =  video.id ?: ""
    val url: String? = video.url
    val summary: String? = video.summary

    var playlistGroup: String? = null
        private set
    var searchTerm: String? = null
    var initiate: VideoInitiate? = null

    var continuousStreams: Int = 0
}
