/*
 * Declares the controls and readings a video playback target provides: play (manual by default),
 * pause, seek, end and cast-launch callbacks, and progress, buffer and duration values.
 */
package com.brarelia.newsappui.views

import com.brarelia.newsappcommon.analyticssupport.VideoInitiate
import com.brarelia.newsappcommon.analyticssupport.VideoScreen

interface PlaybackTargetManager {

    fun play(initiate: VideoInitiate = VideoInitiate.MANUAL)

    fun pause()

    fun onVideoEnd()

    fun pauseLocal()

    fun resetLocal()

    fun onCastLaunch()

    fun seekTo(position: Long)

    val progress: Long

    val buffer: Int

    val duration: Long

    val currentVideoScreen: VideoScreen
}
