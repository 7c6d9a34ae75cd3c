package com.cylara.analytics

import com.cylara.model.structures.VideoInfo
import com.cylara.video.NBCExoPlayer

/**
 * Reports the clip of an ExoPlayer-based player to [eventTracker]. Subclasses say which clip
 * plays and on which screen; calls are dropped while no clip is set.
 */
abstract class ExoplayerAnalytics(private val eventTracker: AnalyticsEventTracker) : VideoPlayerAnalytics {

    abstract override var videoInfo: VideoInfo.ShortForm?

    var exoplayer: NBCExoPlayer? = null

    override val progress: Long
        get() = exoplayer?.currentPosition ?: 0L

    override val playerName: String
        get() = "Exoplayer"

    /** Opens the analytics session of a newly selected clip. */
    fun trackNewVideoSession() {
        videoInfo?.let {
            eventTracker.trackActionClipLoad(this, it)
            eventTracker.trackStreamingAnalyticsClip(it.comscore)
        }
    }

    fun trackClip() {
        videoInfo?.let { eventTracker.trackActionClipPlay(it) }
    }

    fun trackPlay() {
        videoInfo?.let { eventTracker.trackActionClipPlay(it) }
    }

    fun trackPause() {
        videoInfo?.let { eventTracker.trackActionClipPause(it, mediaScreen) }
    }

    fun trackClipEnd() {
        videoInfo?.let { eventTracker.trackActionClipEnd(it, mediaScreen) }
    }

    fun trackStartSeek() {
        videoInfo?.let { eventTracker.trackActionClipScrubStart(it, mediaScreen) }
    }

    fun trackSeek() {
        videoInfo?.let { eventTracker.trackActionClipScrubComplete(it, mediaScreen) }
    }

    fun trackUnload() {
        videoInfo?.let { eventTracker.trackActionClipUnload(it) }
    }
}
