package com.brarelia.newsappcommon.analyticssupport

import com.adobe.primetime.va.plugins.videoplayer.AdBreakInfo
import com.adobe.primetime.va.plugins.videoplayer.AdInfo
import com.adobe.primetime.va.plugins.videoplayer.VideoInfo
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPluginDelegate
import com.brarelia.newsappcommon.video.VideoPlayer

/**
 * Delegate for the Adobe video player plugin, backed by a [VideoPlayer].  Provides
 * methods for the player to update the video, ad, and ad break info's.
 */
class NBCVideoPlayerPluginDelegate(private val player: VideoPlayer): VideoPlayerPluginDelegate() {
    private var videoInfoInternal: VideoInfo? = null
    private var adInfoInternal: AdInfo? = null
    private var adBreakInfoInternal: AdBreakInfo? = null

    /**
     * The playhead is refreshed on every read, so the value stays current without the player
     * pushing updates. Returns null until setVideoInfo has been called.
     */
    override fun getVideoInfo(): VideoInfo? {
        // The playhead is reported in seconds, while the player returns milliseconds,
        // so it needs to be converted
        videoInfoInternal?.playhead = player.getCurrentVideoPlaybackTimeMillis() / 1000.0

        return videoInfoInternal
    }

    fun setVideoInfo(videoInfo: VideoInfo) {
        videoInfoInternal = videoInfo
    }

    override fun getAdInfo(): AdInfo? {
        return adInfoInternal
    }

    /**
     * Accepts null so the ad info can be cleared when an ad ends.
     */
    fun setAdInfo(adInfo: AdInfo?) {
        adInfoInternal = adInfo
    }

    override fun getAdBreakInfo(): AdBreakInfo? {
        return adBreakInfoInternal
    }

    /**
     * Accepts null so the ad break info can be cleared once the break is over.
     */
    fun setAdBreakInfo(adBreakInfo: AdBreakInfo?) {
        adBreakInfoInternal = adBreakInfo
    }
}
