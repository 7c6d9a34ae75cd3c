/*
 * Holds whether live video should autoplay and which linear stream to use; by default autoplay is
 * off and no stream is set.
 */
package com.cylara.adapters.component

import com.cylara.model.structures.VideoInfo

data class EmbedLiveVideoConfig(
    val shouldAutoPlay: Boolean = false,
    val liveVideo: VideoInfo.Linear? = null
)
