package com.brarelia.newsappui.adapters

import android.content.Context
import android.graphics.Color
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.R
import com.brarelia.newsappui.views.PeekStoryView

/**
 * PagerAdapter that accepts a List<NewsItem>, and returns the
 * PeekStoryView instance representing that item.
 */
class StorylinePagerAdapter(private val sectionId: String, items: List<NewsItem>) : LifecyclePagerAdapter<NewsItem, PeekStoryView>(items) {

    /**
     * Every peek page shares the adapter's section id and always uses the peek layout.
     */
    override fun makeItem(c: Context, item: NewsItem): PeekStoryView {
        val view = PeekStoryView(c, sectionId, item, R.layout.peek)
        // Our story view should have an opaque background.
        view.setBackgroundColor(Color.WHITE)
        return view
    }

}
