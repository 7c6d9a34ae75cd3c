/*
 * Builds a section fragment around a single feed. It inflates the feed layout and wraps the given
 * feed in a one-entry collection without loading anything. It builds a list item whose tap opens
 * that feed's section and records a section-cell event. Display tracking reports this fragment's
 * tab tracking name.
 */
package com.brarelia.newsappui.fragments

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.structures.FeedCollection
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.ComponentItem
import com.brarelia.newsappui.adapters.component.feedComponentItem

import rx.Observable

abstract class BaseFeedFragment : SectionFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.feed_fragment, container, false)
    }

    /**
     * Observable.just emits this one collection immediately and completes, so no fetch or delay
     * happens here.
     */
    override fun getFeedCollection(feed: Feed): Observable<FeedCollection> {
        return Observable.just(FeedCollection(feed))
    }

    override fun createItem(feedCollection: FeedCollection, @LayoutRes layoutResId: Int): ComponentItem =
        feedComponentItem(feedCollection.feed, layoutResId, {
            val sectionId = feedCollection.feed.id
            getNbcActivity().showFrontOrMultiFront(sectionId, null)
            // The tracked id comes from the stored feed looked up by id. A null lookup result is
            // tracked as a null id.
            modelStore.feedById(sectionId).subscribe { f -> eventTracker.trackEventSectionCell(f?.id) }
        })

    override fun trackDisplayEvent() {
        eventTracker.trackPageTab(tabTrackingName)
    }
}
