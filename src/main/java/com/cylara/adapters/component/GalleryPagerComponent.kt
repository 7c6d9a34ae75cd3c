/*
 * Sets up a ViewPager when it is bound: page margin, adapter, optional page listener, and an
 * optional tab indicator found next to the pager. When unbound, it detaches the adapter and
 * listeners so the view can be reused for another component.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.annotation.IdRes
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.cylara.R
import com.cylara.views.setGone

class GalleryPagerComponent(
    private val pagerAdapter: PagerAdapter,
    private val pagerAdapterListener: ViewPager.OnPageChangeListener? = null,
    private val hideIfEmpty:Boolean = false,
    private val tabLayoutId: Int? = null,
    private val pageMargin: Int? = 0,
    @IdRes id: Int = R.id.itemview_gallery_pager)
    : Component<ViewPager>(id, ViewPager::class.java){

    override fun onBind(view: ViewPager) {
        // pageMargin defaults to 0, so the margin is applied unless null is passed explicitly.
        pageMargin?.let {
            view.pageMargin = it
        }

        // The pager is hidden only when hideIfEmpty is set and the adapter has zero pages.
        view.setGone(hideIfEmpty && pagerAdapter.count == 0)
        view.adapter = pagerAdapter
        pagerAdapterListener?.let {
            view.addOnPageChangeListener(it)
        }

        tabLayoutId?.let {
            // The tab layout is looked up through the pager's parent, so it must be a sibling in
            // the same container.
            val tabLayout = (view.parent as View).findViewById<TabLayout>(it)
            // With zero or one page the tabs are hidden, but they are still attached to the pager.
            if(pagerAdapter.count < 2){
                tabLayout.visibility = View.GONE
            } else {
                tabLayout.visibility = View.VISIBLE
            }
            tabLayout.setupWithViewPager(view, true)
        }
    }

    override fun onUnbind(view: ViewPager) {
        view.adapter = null
        // This removes every page-change listener on the pager, including the ones added by tab
        // setup, not just pagerAdapterListener.
        view.clearOnPageChangeListeners()
    }

}
