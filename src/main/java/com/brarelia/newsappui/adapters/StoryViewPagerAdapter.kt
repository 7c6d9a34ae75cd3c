/*
 * Builds a StoryView for each NewsItem of the pager and gives it a white background.
 */
package com.brarelia.newsappui.adapters

import android.content.Context
import android.graphics.Color
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.views.StoryView

class StoryViewPagerAdapter(items: List<NewsItem>) : LifecyclePagerAdapter<NewsItem, StoryView>(items) {
    override fun makeItem(c: Context, item: NewsItem): StoryView {
        val view = StoryView(c, item)
        view.setBackgroundColor(Color.WHITE)
        return view
    }
}
