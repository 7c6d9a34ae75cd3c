/*
 * Connects the media controller's callbacks to a PlaybackTargetManager. Position, duration and
 * buffer queries, and play, pause and seek, go straight to the manager, which chooses between
 * local and cast playback. Seeking also reports scrub start and scrub complete to analytics with
 * the current screen type.
 */
package com.brarelia.newsappui.views

import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappui.injection.D

class StandardVideoControllerListener(
        private val videoInfoForAnalytics: NBCVideoInfo,
        private val playbackTargetManager: PlaybackTargetManager
) : NBCMediaController.Listener {

    private val eventTracker = D.I().eventTracker

    override fun getCurrentPosition(): Long {
        return playbackTargetManager.progress
    }

    override fun getCurrentDuration(): Long {
        return playbackTargetManager.duration
    }

    override fun getCurrentBuffering(): Int {
        return playbackTargetManager.buffer
    }

    override fun onPlay() {
        // Called with no initiate, so the default declared for play's parameter is used.
        playbackTargetManager.play()
    }

    override fun onPause() {
        playbackTargetManager.pause()
    }

    override fun onStartSeek() {
        eventTracker.trackActionClipScrubStart(videoInfoForAnalytics, playbackTargetManager.currentVideoScreen)
    }

    override fun onSeek(position: Int) {
        eventTracker.trackActionClipScrubComplete(videoInfoForAnalytics, playbackTargetManager.currentVideoScreen)
        // The scrub-complete event is sent before the seek is passed on.
        playbackTargetManager.seekTo(position.toLong())
    }
}
