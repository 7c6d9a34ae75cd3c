package com.brarelia.newsappcommon.media

import com.brarelia.newsappcommon.analyticssupport.VideoScreen
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo

/**
 * A player of one video: its position in milliseconds, the screen it plays on and the video, or
 * null before one is known.
 */
interface NBCVideoPlayer {
    fun getProgress(): Long

    fun getCurrentVideoScreen(): VideoScreen

    fun getVideoInfo(): NBCVideoInfo?
}
