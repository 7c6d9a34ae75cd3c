package com.brarelia.newsappui.fragments

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.structures.FeedCollection
import com.brarelia.newsappcommon.model.sync.FeedsService
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.ComponentAdapter
import com.brarelia.newsappui.adapters.component.ComponentItem
import com.brarelia.newsappui.adapters.component.ComponentViewHolder
import com.brarelia.newsappui.adapters.core.OrderedListCollector

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * A front of sections: each feed of [feedQuery] becomes one item of the sections list, built by
 * [createItem], kept in feed order. A feed that the update service reports as changed is reloaded
 * on its own when [sectionMatters] says it belongs here.
 */
abstract class SectionFragment : NBCNavFragment() {
    protected lateinit var sectionsList: RecyclerView

    val collector = OrderedListCollector<ComponentItem>()

    abstract val feedQuery: Observable<List<FeedCollection>>

    abstract fun sectionMatters(feed: Feed): Boolean

    abstract fun getFeedCollection(feed: Feed): Observable<FeedCollection>

    abstract fun createItem(feedCollection: FeedCollection, @LayoutRes layoutResId: Int): ComponentItem

    @LayoutRes protected open fun getItemLayout(): Int = R.layout.cover_newsitem_row

    protected open fun getViewsPerRow(): Int = 1

    protected open fun getAdapterConfigurator(): (ComponentViewHolder) -> Unit = {}

    /** Called when all items are replaced, so a subclass can add its own items again. */
    protected open fun onResetAllItems() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.feed_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sectionsList = view.findViewById(R.id.recyclerview)
        val layoutManager = GridLayoutManager(view.context, 1)
        sectionsList.layoutManager = layoutManager
        sectionsList.adapter = ComponentAdapter(collector, getAdapterConfigurator())
        // the width is known only after layout, so the column count follows it
        sectionsList.addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            if (left != oldLeft || right != oldRight) sectionsList.post { layoutManager.spanCount = getViewsPerRow() }
        }
        view.findViewById<android.support.v4.widget.SwipeRefreshLayout?>(R.id.refresher)?.isEnabled = false
    }

    override fun getPrimarySectionId(): String = ""

    override fun getBackEvent(): com.brarelia.newsappcommon.analyticssupport.AnalyticsAction? = null

    override fun refreshContent() {
        untilDestroy(feedQuery
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ReportErrorObserver<List<FeedCollection>>("SectionFragment:refreshContent") { collections ->
                collector.setItems(collections.map { createItem(it, getItemLayout()) })
                onResetAllItems()
                lastRefreshedTime = System.currentTimeMillis()
            }))
    }

    /** Reloads one section and puts its item in place of the old one. */
    protected open fun refreshFeed(feed: Feed) {
        untilDestroy(getFeedCollection(feed)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ReportErrorObserver<FeedCollection>("SectionFragment:refreshFeed") {
                collector.setItem(createItem(it, getItemLayout()))
            }))
    }

    fun onEventMainThread(event: FeedsService.Event.OnSectionChanged) {
        val feed = event.feedResult.feed
        if (::sectionsList.isInitialized && sectionMatters(feed)) refreshFeed(feed)
    }
}
