/*
 * Shows the Discover page as a grid. On every resume it checks connectivity and WebView
 * availability, loads the discover response through the API manager, and binds a ConcatAdapter of
 * the search adapter followed by the discover modules. The layout manager state is saved before
 * each load and when the view is destroyed, then restored in a post once new sections are bound,
 * so scroll position survives refreshes and view recreation. A global layout listener re-reads the
 * grid span count resource and resizes spans, and two event bus handlers route card taps to a
 * front.
 */
package com.cylara.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import com.cylara.R
import com.cylara.adapters.DiscoverAdapter
import com.cylara.adapters.DiscoverSearchAdapter
import com.cylara.analytics.AnalyticsSearchTerm
import com.cylara.analytics.SurveyManager
import com.cylara.analytics.SurveyTab
import com.cylara.databinding.FragmentDiscoverBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.api.ApiManager
import com.cylara.model.api.NoNewDataException
import com.cylara.model.modules.DiscoverModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.DiscoverResponse
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.applyStatusBarInsetPadding
import com.cylara.utils.quickOffsetSmoothScrollToPosition
import com.cylara.utils.WebViewUtils
import rx.android.schedulers.AndroidSchedulers

class DiscoverFragment : NBCFragment() {

    /**
     * Set to null in onDestroyView, so callbacks that finish later must check it before touching
     * views.
     */
    var binding: FragmentDiscoverBinding? = null
    private val apiManager: ApiManager = AppModule.apiManager

    /**
     * Kept so it can be removed from the tree observer before setAdapter adds a new one, and again
     * when the view is destroyed.
     */
    private var listLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Lives on the fragment rather than the view, so a recreated view can restore the scroll
     * position saved from the old one.
     */
    private var lastLayoutManagerState: Parcelable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentDiscoverBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            itemviewText.text = itemviewText.resources.getString(R.string.discover)
            itemviewText.setTextColor(ContextCompat.getColor(AppModule.context, R.color.fragment_header))

            // Setting click listener on close button to go back
            closeDiscover.apply {
                // With the shorts tab feature on, the close button is shown and goes back after
                // reporting the pending search term, which getAndReset clears.
                if (ConfigManager.logAndGetFeatureValue(Features.shortsTab)) {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        eventTracker.trackDiscoverClose(AnalyticsSearchTerm.getAndReset() ?: "")
                        newsActivity?.onBackPressed()
                    }
                } else {
                    visibility = View.GONE
                }
            }
            headerLayout.applyStatusBarInsetPadding()
        }

        // Without the shorts tab, the nav bar is asked to show while Discover is displayed.
        if (!ConfigManager.logAndGetFeatureValue(Features.shortsTab)) {
            eventBus.post(ShowNavBar())
        }
    }

    override fun onResume() {
        super.onResume()
        eventTracker.trackPageAnalytics(analytics)
        SurveyManager.trackTabEvent(childFragmentManager, SurveyTab.DISCOVER)
        // Reloading runs on every resume, not only the first, so returning to the tab fetches the
        // page again.
        refreshContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.apply {
            this.recyclerview.layoutManager?.let {
                // Saved before the binding is dropped so the next view can restore the position.
                saveLastLayouManagerState(it)
            }
            this.recyclerview.viewTreeObserver.removeOnGlobalLayoutListener(listLayoutListener)
        }
        binding = null
    }

    override fun refreshContent() {
        // Both early returns show an error layout and leave the refreshing state untouched.
        if (!connectivityHelper.isConnected(requireActivity())) {
            showNetworkErrorLayout()
            return
        }

        if (!WebViewUtils.isPackageInstalled()) {
            showWebViewErrorLayout()
            return
        }

        setRefreshingState(true)
        hideErrorLayout()

        // Snapshots the current scroll state so the list rebuilt by loadSections can return to it.
        if (this.view != null && this.binding != null && this.binding?.recyclerview != null && this.binding?.recyclerview?.layoutManager != null)
            saveLastLayouManagerState(this.binding?.recyclerview?.layoutManager!!)

        apiManager.loadDiscoverPage()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ReportErrorObserver("DiscoverFragment:refreshContent") {
                // The response may arrive after the view is destroyed, and the binding check skips
                // it then.
                if (this.binding != null) {
                    // No new data: keep the current list if one is already shown.
                    if (it?.error is NoNewDataException) {
                        val recyclerView = binding?.recyclerview
                        val adapter = recyclerView?.adapter

                        // With no adapter set yet, the response is still passed to loadSections
                        // even though it carries NoNewDataException; with a list already shown,
                        // only the spinner stops.
                        if (adapter == null) {
                            loadSections(it)
                        } else {
                            setRefreshingState(false)
                        }
                    } else {
                        loadSections(it)
                    }
                }
            })
            .untilPauseOrSaveInstance()
    }

    private fun loadSections(responseData: ModelStore.ResponseData<*>?) {
        val discoverResponse = responseData?.response as? DiscoverResponse
        if (discoverResponse != null) {
            // Page analytics fire here only when onResume had no tracking to send yet; later
            // responses just replace the stored tracking for the next resume.
            if (this.analytics == null) {
                eventTracker.trackPageAnalytics(discoverResponse.tracking)
            }
            this.analytics = discoverResponse.tracking
            discoverResponse.data?.let { data ->
                setAdapter(data.filterNotNull())
                if (this.view != null && lastLayoutManagerState != null) {
                    // Restoring is posted so it runs after the new adapter and layout manager set
                    // in setAdapter have been attached.
                    binding?.recyclerview?.post {
                        binding?.recyclerview?.layoutManager?.onRestoreInstanceState(lastLayoutManagerState)
                    }
                }
            }
        }
        // Reached for every response, with or without data.
        setRefreshingState(false)
    }

    private fun setAdapter(dataList: List<DiscoverModule>) {

        binding?.apply {
            val recyclerView = binding?.recyclerview
            recyclerView?.let {
                // A new layout manager is made on each call, which drops any span lookup set on
                // the previous one.
                val gridLayoutManager = GridLayoutManager(context, resources.getInteger(R.integer.discover_grid_span_count))
                it.layoutManager = gridLayoutManager
                // Starting at -1 makes the first layout pass always apply the span count.
                var lastGridSpanCount = -1
                it.viewTreeObserver.removeOnGlobalLayoutListener(listLayoutListener)
                listLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                    if (!isAdded) return@OnGlobalLayoutListener
                    val newGridSpanCount = resources.getInteger(R.integer.discover_grid_span_count)
                    // The lookup is rebuilt only when the resource value changes. If it reads 3,
                    // an item of view type 1 takes all 3 spans and every other item takes 1,
                    // giving three cards per row.
                    if (newGridSpanCount != lastGridSpanCount) {
                        val gridSpanCount = newGridSpanCount
                        gridLayoutManager.spanCount = gridSpanCount
                        // With a single span every item already fills the row, so the default
                        // lookup is set.
                        if (gridSpanCount > 1) {
                            (binding?.recyclerview?.layoutManager as? GridLayoutManager)?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                override fun getSpanSize(position: Int): Int {
                                    // View type 1 spans the full row
                                    val isFullWidth = binding?.recyclerview?.adapter?.getItemViewType(position) == 1
                                    return if (isFullWidth) gridSpanCount else 1
                                }
                            }
                        } else {
                            gridLayoutManager.spanSizeLookup = GridLayoutManager.DefaultSpanSizeLookup()
                        }
                        lastGridSpanCount = newGridSpanCount
                    }
                }
                it.viewTreeObserver.addOnGlobalLayoutListener(listLayoutListener)
                val discoverAdapter = DiscoverAdapter(dataList)
                // Shared view types make the ConcatAdapter pass the child adapters' own view type
                // numbers through, which the span lookup's check for type 1 relies on.
                val concatAdapterConfig = ConcatAdapter.Config.Builder()
                    .setIsolateViewTypes(false).build()
                // The search adapter's items come before the discover modules, and tapping search
                // routes to the search screen.
                it.adapter = ConcatAdapter(concatAdapterConfig, DiscoverSearchAdapter { newsActivity?.routeSearchText() }, discoverAdapter)
                animateViewFadeIn(it)
            }
        }
    }

    override fun resetFrag() {
        // Scrolls back to the top only when the list is not already there.
        if (this.binding == null || this.binding?.recyclerview == null || this.binding?.recyclerview?.computeVerticalScrollOffset() != 0)
            this.binding?.recyclerview?.quickOffsetSmoothScrollToPosition(0)
    }

    /**
     * Returns the saved state as well as storing it.
     */
    private fun saveLastLayouManagerState(layoutManager: RecyclerView.LayoutManager) =
        layoutManager.onSaveInstanceState().also { lastLayoutManagerState = it }

    class DicoverCardItemEvent(val id: String)

    /**
     * Event bus handler on the main thread for a card tap, which routes to the front with that id.
     */
    fun onEventMainThread(event: DicoverCardItemEvent) {
        newsActivity?.routeFront(event.id)
    }


    class DicoverCardHeadLineItemEvent(val module: DiscoverModule)

    fun onEventMainThread(event: DicoverCardHeadLineItemEvent) {
        /**
         * Passes the module's id, its first item (null when the list is empty or null) and its
         * header.
         */
        newsActivity?.routeFront(event.module.id,
            event.module.items?.getOrNull(0),
            event.module.header)
    }
}
