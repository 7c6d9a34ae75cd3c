/*
 * Records a slideshow-page analytics event when the user swipes to a gallery page other than the
 * first, using the tracker taken from the injection graph.
 */
package com.brarelia.newsappui.adapters

import android.support.v4.view.ViewPager
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.injection.D

class GalleryPageChangeListener(private val slideShowItem: NewsItem, private val imageItems: List<NewsItem>) : ViewPager.SimpleOnPageChangeListener() {
    private val eventTracker: AnalyticsEventTracker = D.I().eventTracker

    override fun onPageSelected(position: Int) {
        // Page 0 is skipped, so only pages after the first that fall within the photo list are
        // tracked.
        if (position > 0 && position < imageItems.size) {
            eventTracker.trackActionSlideshowPage(slideShowItem)
        }
    }
}
