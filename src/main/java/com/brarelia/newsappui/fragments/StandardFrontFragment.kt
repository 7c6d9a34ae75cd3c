/*
 * A front that uses the cover layout and the standard collector, with as many grid columns as
 * target-width items fit across the story browser.
 */
package com.brarelia.newsappui.fragments

import android.support.annotation.DrawableRes

import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.FrontItemCollector

open class StandardFrontFragment : FrontFragment {
    constructor() : super()

    constructor(sectionId: String, title: String?, @DrawableRes logo: Int) : super(sectionId, title, logo)

    constructor(sectionLongId: String, @DrawableRes logo: Int) : this(sectionLongId, null, logo)

    override fun getLayout(): Int = R.layout.cover_fragment

    override fun getViewsPerRow(): Int {
            // One column is returned before the fragment is attached, since resources cannot be
            // read until then. Integer division rounds down: a width of 1000 with a target of 320
            // gives 3, and a narrower browser still gets 1.
            if (!isAdded) { return 1 }
            val targetWidth = resources.getDimensionPixelSize(R.dimen.target_front_item_width)
            NBCLog.d("StandardFront", "Get views per row of ${targetWidth} for ${this.storyBrowser.width}")
            return Math.max(1, this.storyBrowser.width/ targetWidth )
        }

    override fun getItemCollector(): FrontItemCollector {
            // Built once and cached, so every call returns the same collector; its listener passes
            // each clicked string to showStory.
            if(_itemCollector == null) {
                _itemCollector = StandardFrontCollector({showStory(it) })
            }
            return _itemCollector!!
        }

    private var _itemCollector : FrontItemCollector? = null
}
