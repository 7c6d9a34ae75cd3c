/*
 * Front fragment for the video sidebar that shows one item per row in the sidebar layout. It has
 * no options menu and sends no display tracking event. Its items come from a
 * VideoSideBarCollector.
 */
package com.brarelia.newsappui.fragments

import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.FrontItemCollector

open class VideoSideBarFrontFragment : StandardFrontFragment {
    private var itemCollector: FrontItemCollector? = null
    protected override fun getMenuRes() = 0
    constructor() {
        setHasOptionsMenu(false)
    }
    constructor(sectionId: String, title: String?) : super(sectionId, title, 0) {
        setHasOptionsMenu(false)
    }
    override fun getItemCollector(): FrontItemCollector {
        // The collector is built on first use and reused after that, so every call returns the
        // same instance. Its story clicks go to showStory.
        if (itemCollector == null) itemCollector = VideoSideBarCollector { id -> showStory(id) }
        return itemCollector!!
    }
    override fun trackDisplayEvent() {
    }
    protected override fun getLayout(): Int {
        return R.layout.menu_sidebar
    }
    protected override fun getViewsPerRow(): Int {
        return 1
    }
}
