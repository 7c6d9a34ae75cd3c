/*
 * Configures how the standard front lays out its items. Ads are always on and full width, story
 * clicks go to the given listener through the componentizer, and external links go at the bottom
 * only when a feed exists. Grid span widths are chosen from each item's layout.
 */
package com.brarelia.newsappui.fragments

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.FrontItemCollector
import com.brarelia.newsappui.adapters.component.StandardFrontComponentizer
import com.brarelia.newsappui.injection.D

/**
 * Cards are shown by default only when the isLargeLayout boolean resource is false.
 */
open class StandardFrontCollector @JvmOverloads constructor(listener: (String) -> Unit, showCards: Boolean = !D.I().context.resources.getBoolean(R.bool.isLargeLayout)): FrontItemCollector(showCards = showCards) {
    override val componentizer = StandardFrontComponentizer(listener)

    override val adLayout = R.layout.inline_ad

    override val adsEnabled: Boolean
        get() = true

    override val fullWidthAds: Boolean
        get() = true

    override val dividerLayout: Int
        get() = R.layout.linkout_divider

    override fun shouldPutExternalLinksAtBottom(feed: Feed?): Boolean {
        return feed != null
    }

    override fun showLede(feed: Feed?): Boolean {
        return resources.getBoolean(R.bool.show_lede) && feed != null
    }

    override fun getSpanSize(position: Int, maxSpan: Int): Int {
        val v = getItem(position).viewType
        // && binds tighter than ||, so dividers are full width whatever fullWidthAds says. With
        // maxSpan 2, an ad or divider spans 2, a lede item min(3, 2) = 2, a web widget 2, and any
        // other item 1.
        return if (fullWidthAds && v == adLayout || v == dividerLayout)
            maxSpan
        else if (v == R.layout.cover_ledeitem)
            Math.min(3, maxSpan)
        else if (v == R.layout.cover_webwidget)
            maxSpan
        else
            1
    }
}
