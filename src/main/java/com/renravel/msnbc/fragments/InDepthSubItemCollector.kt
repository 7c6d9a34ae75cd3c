package com.renravel.msnbc.fragments

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappui.adapters.component.StandardFrontComponentizer
import com.brarelia.newsappui.fragments.StandardFrontCollector
import com.renravel.msnbc.R

/**
 * Standard front collector for in-depth sub items; uses cover row layouts
 * for its components and shows no lede
 */
open class InDepthSubItemCollector(storyClick: (String) -> Unit) : StandardFrontCollector(storyClick)   {

    override fun shouldPutExternalLinksAtBottom(feed: Feed?): Boolean {
        return false
    }

    override fun showLede(feed: Feed?): Boolean {
        return false
    }

    /**
     * Declared after the overrides but initialized with the instance; the cover row layouts
     * replace the standard item, gallery and video rows.
     */
    override val componentizer = object: StandardFrontComponentizer(storyClick) {
        override val itemLayout: Int
            get() = R.layout.cover_newsitem_row

        override val galleryLayout: Int
            get() = R.layout.cover_galleryitem_row

        override val videoLayout: Int
            get() = R.layout.cover_videoitem_row
    }

    /**
     * Never set true within this class, so ads stay off unless a subclass changes it.
     */
    override var adsEnabled = false

}
