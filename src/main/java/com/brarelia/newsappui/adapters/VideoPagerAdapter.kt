package com.brarelia.newsappui.adapters

import android.content.Context
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.views.FreewheelAdView
import com.brarelia.newsappui.fragments.VideoPlayerFragment
import com.brarelia.newsappui.views.VideoPageView

/**
 * Pager adapter for a video playlist that responds to lifecycle changes
 * of the video player fragment.
 */
class VideoPagerAdapter(videoInfos: List<NBCVideoInfo>, private val playlistId: String, private val freewheelAdView: FreewheelAdView, private val listener: VideoPageView.Listener, private val fragment: VideoPlayerFragment) : LifecyclePagerAdapter<NBCVideoInfo, VideoPageView>(videoInfos) {

    /**
     * Every page shares the same playlist id, ad view, listener and fragment; only the video info
     * differs per page.
     */
    override fun makeItem(c: Context, vidInfo: NBCVideoInfo): VideoPageView {
        return VideoPageView(c, vidInfo, playlistId, freewheelAdView, listener, fragment)
    }
}
