/*
 * Binds a supplied pager adapter and page-change listener to a ViewPager on bind, and detaches
 * both on unbind, so a recycled view does not keep the previous item's pages or callbacks.
 */
package com.brarelia.newsappui.adapters.component

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager

import com.brarelia.newsappui.R

class GalleryPagerComponent(private val pagerAdapter: PagerAdapter,
                            private val pagerAdapterListener: ViewPager.OnPageChangeListener,
                            private val hideIfEmpty: Boolean = false,
                            viewId: Int = R.id.itemview_gallery_pager) : Component<ViewPager>(viewId, ViewPager::class.java) {

    override fun onBind(view: ViewPager) {
        view.pageMargin = view.context.resources.getDimensionPixelSize(R.dimen.gallery_margin)

        val adapter: PagerAdapter = pagerAdapter
        // With hideIfEmpty left false, its default, maybeHide receives false whatever the page
        // count.
        view.maybeHide(hideIfEmpty && adapter.count == 0)
        view.adapter = adapter
        view.addOnPageChangeListener(pagerAdapterListener)
    }

    override fun onUnbind(view: ViewPager) {
        view.adapter = null
        view.clearOnPageChangeListeners()
    }

}
