/*
 * Front collector for the video sidebar. It has no lede, no ads, and external links stay in place.
 * Its componentizer draws each story with the sidebar tile layout and passes clicks to storyClick.
 */
package com.brarelia.newsappui.fragments

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.StandardFrontComponentizer

class VideoSideBarCollector(storyClick: (String) -> Unit) : StandardFrontCollector(storyClick, true) {
    override fun shouldPutExternalLinksAtBottom(feed: Feed?): Boolean = false
    override fun showLede(feed: Feed?): Boolean = false
    override val adsEnabled = false
    override val componentizer = object : StandardFrontComponentizer(storyClick) {
        override val itemLayout: Int = R.layout.video_sidebar_tile
    }
}
