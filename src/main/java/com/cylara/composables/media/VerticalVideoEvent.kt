/*
 * Closed set of actions and signals the vertical video screen can emit. Some carry the video or a
 * skip direction.
 */
package com.cylara.composables.media

import com.cylara.model.structures.VideoInfo

sealed interface VerticalVideoEvent {
    object Start : VerticalVideoEvent
    object None : VerticalVideoEvent
    data class SkipTo(val direction: Int) : VerticalVideoEvent
    /**
     * The video is private to callers, though data-class equality still compares it.
     */
    data class ReadArticle(private val videoInfo: VideoInfo.ShortForm) : VerticalVideoEvent
    data class Share(val videoInfo: VideoInfo.ShortForm) : VerticalVideoEvent
    object Close : VerticalVideoEvent
    object VideoEnded : VerticalVideoEvent
}
