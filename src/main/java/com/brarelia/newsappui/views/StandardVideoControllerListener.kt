package com.brarelia.newsappui.views

import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappui.injection.D

/**
 * Bridges media-controller callbacks to the playback manager, adding scrub analytics.
 */
class StandardVideoControllerListener(
        private val videoInfoForAnalytics: NBCVideoInfo,
        private val playbackTargetManager: PlaybackTargetManager
) : NBCMediaController.Listener {

    private val eventTracker = D.I().getEventTracker()

    override fun getCurrentPosition(): Long {
        return playbackTargetManager.getProgress()
    }

    override fun getCurrentDuration(): Long {
        return playbackTargetManager.getDuration()
    }

    override fun getCurrentBuffering(): Int {
        return playbackTargetManager.getBuffer()
    }

    override fun onPlay() {
        // Uses the default initiate value of play, not a specific one.
        playbackTargetManager.play()
    }

    override fun onPause() {
        playbackTargetManager.pause()
    }

    override fun onStartSeek() {
        eventTracker.trackActionClipScrubStart(videoInfoForAnalytics, playbackTargetManager.getCurrentVideoScreen())
    }

    /**
     * The scrub-complete event is tracked before seeking, so the screen it reports reflects the
     * state before the seek.
     */
    override fun onSeek(position: Int) {
        eventTracker.trackActionClipScrubComplete(videoInfoForAnalytics, playbackTargetManager.getCurrentVideoScreen())
        playbackTargetManager.seekTo(position.toLong())
    }
}
