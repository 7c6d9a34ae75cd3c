package com.cylara.activities.embedlivevideo

import com.cylara.model.structures.VideoInfo

/**
 * What the embed handler does with a state: START loads the video, STOP stops it, DISPLAY and
 * ERROR show it in the display mode.
 */
enum class Action {
    START,
    STOP,
    DISPLAY,
    ERROR
}

data class EmbedVideoState(
    val action: Action = Action.DISPLAY,
    val displayMode: VideoDisplayMode = VideoDisplayMode.TEASE,
    val volumeState: VolumeState = VolumeState.MUTED,
    val playingMode: PlayingMode = PlayingMode.UNDETERMINED,
    val liveVideo: VideoInfo.Linear? = null
)
