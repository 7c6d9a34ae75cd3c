/*
 * Adapts the media controller's callbacks to a PlaybackTargetManager. Position, duration and
 * buffering queries read straight from the manager, and play and pause are forwarded to it.
 * Seeking is also reported to the analytics tracker, with a start event when scrubbing begins and
 * a completion event when it ends.
 */
package com.cylara.views

import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.injection.AppModule

class StandardVideoControllerListener(private val playbackTargetManager: PlaybackTargetManager) : NBCMediaController.Listener {
    /**
     * The tracker is taken from AppModule once, when the listener is constructed.
     */
    private val eventTracker: AnalyticsEventTracker = AppModule.getEventTracker()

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
        playbackTargetManager.play()
    }

    override fun onPause() {
        playbackTargetManager.pause()
    }

    override fun onStartSeek() {
        eventTracker.trackActionClipScrubStart(playbackTargetManager.videoInfo,
                playbackTargetManager.currentVideoScreen)
    }

    /**
     * The completion event is sent before seekTo is called.
     */
    override fun onSeek(timeMs: Int) {
        eventTracker.trackActionClipScrubComplete(
                playbackTargetManager.videoInfo,
                playbackTargetManager.currentVideoScreen
        )

        playbackTargetManager.seekTo(timeMs)
    }
}
