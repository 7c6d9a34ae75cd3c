package com.cylara.analytics

import com.cylara.model.structures.NBCAudioInfo
import com.cylara.model.structures.VideoInfo

/**
 * What analytics reads from a playing video or audio player; each value is read at the time of
 * the event.
 */
interface MediaPlayerAnalytics {
    val progress: Long
    val playerName: String
    val mediaScreen: MediaScreen
}

interface VideoPlayerAnalytics : MediaPlayerAnalytics {
    val videoInfo: VideoInfo.ShortForm?
}

interface AudioPlayerAnalytics : MediaPlayerAnalytics {
    val audioInfo: NBCAudioInfo?
}

/** Whether a clip plays in the horizontal or the vertical player. */
enum class VideoExperience(val value: String) {
    HORIZONTAL("horizontal"),
    VERTICAL("vertical")
}
