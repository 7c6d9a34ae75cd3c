/*
 * The two kinds of media a player can load: a ready embed view, or a linear video with its playing
 * mode, nullable video info and target view.
 */
package com.cylara.views

import com.cylara.activities.embedlivevideo.PlayingMode
import com.cylara.model.structures.VideoInfo

sealed interface LoadableMedia {
    data class EmbedView(val view: EmbedLiveView) : LoadableMedia
    data class LinearVideo(val playingMode: PlayingMode, val linearVideo: VideoInfo.Linear?, val view: EmbedLiveView) :
        LoadableMedia
}
