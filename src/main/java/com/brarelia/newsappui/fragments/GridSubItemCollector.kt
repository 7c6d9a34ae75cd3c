/*
 * Front collector variant that renders stories with the cover item layout and shows a lede only
 * when the feed is a multifeed parent. A null feed gets no lede.
 */
package com.brarelia.newsappui.fragments

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.StandardFrontComponentizer

open class GridSubItemCollector(storyClick: (String) -> Unit) : StandardFrontCollector(storyClick) {

    open override val componentizer = object : StandardFrontComponentizer(storyClick) {
        override val itemLayout: Int = R.layout.cover_newsitem
    }

    override fun showLede(feed: Feed?) = (feed?.type == Feed.Type.MultifeedParent)

}
