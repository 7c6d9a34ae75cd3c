/*
 * Lists video show feeds as image rows in a pull-to-refresh recycler view. refreshContent loads
 * the feeds of the Video group and matches each one to the app config's show data by feed id to
 * get its plate image. It then hands the rows to a collector that the adapter set in onViewCreated
 * also reads. Tapping a row tracks the tap and opens a front.
 */
package com.renravel.msnbc.fragments

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappui.adapters.component.ComponentAdapter
import com.brarelia.newsappui.adapters.component.ComponentItem
import com.brarelia.newsappui.adapters.component.basicImageItem
import com.brarelia.newsappui.adapters.core.BasicListCollector
import com.brarelia.newsappui.fragments.NBCNavFragment
import com.renravel.msnbc.R

import rx.android.schedulers.AndroidSchedulers

internal class ShowsFragment: NBCNavFragment() {

    private lateinit var showsRecyclerView: RecyclerView
    private lateinit var showsRefresher: SwipeRefreshLayout
    val collector = BasicListCollector<ComponentItem>()

    /**
     * Runs after the superclass constructor, so an arguments bundle must already exist here, or
     * the double-bang throws. The logo is stored under ARGS_TITLE_LOGO.
     */
    init {
        arguments!!.putInt(ARGS_TITLE_LOGO, R.drawable.nav_bar_logo)
    }

    override fun getPrimarySectionId(): String {
        return ""
    }

    override fun getBackEvent(): Nothing? {
        return null
    }

    override fun trackDisplayEvent() {
        eventTracker.trackPageTab(tabTrackingName)
    }

    override fun getMenuRes(): Int {
        return R.menu.menu_stripped
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.refreshable_recyclerview, container, false)
    }

    override fun refreshContent() {
        // Feeds arrive asynchronously and are observed on the main thread, since the collector
        // backs the adapter. Errors go to the observer under the given tag.
        modelStore.feedsByGroup(Feed.Group.Video.sname)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReportErrorObserver("ShowsFragment.refreshContent") { feeds: List<Feed> ->
                        val shows = appConfig.config.shows
                        val showItems = mutableListOf<ComponentItem>()
                        // Each feed becomes one row, in feed order. A feed with no matching show
                        // entry gets a null image URL.
                        feeds.mapTo(showItems, { feed ->
                            val id = feed.id
                            val data: ApplicationConfiguration.Config.ShowData? =
                                    shows.firstOrNull { it.feedId ==  feed.id}
                            // The click handler's argument is both tracked and passed to
                            // showFrontUserInitiated.
                            basicImageItem(id, 0, data?.showPlateURL, 0, R.layout.show_item) {
                                eventTracker.trackEventShowCell(it)
                                getNbcActivity()
                                        .showFrontUserInitiated(it)
                            }
                        })
                        // The full list is handed over on each emission.
                        collector.setItems(showItems)
                })

        // Set right after subscribing, so it records when the request started, not when the feeds
        // arrived.
        lastRefreshedTime = System.currentTimeMillis()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showsRecyclerView = view.findViewById<View>(R.id.recyclerview) as RecyclerView
        showsRefresher = view.findViewById<View>(R.id.refresher) as SwipeRefreshLayout

        showsRecyclerView.layoutManager = LinearLayoutManager(view.context)
        showsRefresher.setOnRefreshListener (object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pulling to refresh only asks for the app config again, then stops the
                // refresh spinner.
                appConfig.retrieveAppConfig()
                showsRefresher.isRefreshing = false
            }
        })

        // Shares the collector that refreshContent fills.
        showsRecyclerView.adapter = ComponentAdapter(collector)
    }
}
