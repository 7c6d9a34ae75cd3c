/*
 * Hosts the Compose discover screen in a fragment and wires its view model to analytics,
 * navigation and network monitoring. onCreateView installs an analytics callback on the view
 * model, shows the nav bar, starts network monitoring and returns a ComposeView. onDestroyView
 * unregisters that monitoring, so each created view registers once and unregisters once. Card and
 * headline clicks go through routeFrontOrItem, which uses isInvalidDiscoverId to choose between
 * routing a content item and routing a front.
 */
package com.cylara.fragments.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.cylara.R
import com.cylara.analytics.SurveyManager
import com.cylara.analytics.SurveyTab
import com.cylara.composables.discover.DiscoverScreen
import com.cylara.composables.discover.DiscoverViewModel
import com.cylara.fragments.NBCFragment
import com.cylara.injection.AppModule
import com.cylara.model.structures.Analytics
import com.cylara.model.structures.ContentItem
import com.cylara.push.PushTagManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DiscoverFragmentV2 : NBCFragment(), KoinComponent {

    private val pushTagManager: PushTagManager by inject()
    /**
     * Resolves to this fragment, so the view model below is kept in the fragment's own store
     * rather than the activity's.
     */
    private val ownerLazy: Lazy<ViewModelStoreOwner> = lazy(LazyThreadSafetyMode.NONE) { this }
    /**
     * Created on first access with DiscoverViewModel.Factory, using this fragment's default
     * creation extras, or Empty if none are available.
     */
    private val viewModel: DiscoverViewModel by createViewModelLazy(
        DiscoverViewModel::class,
        { ownerLazy.value.viewModelStore },
        {
            (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        },
        { DiscoverViewModel.Factory }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Track page analytics only the first time, then remember the latest data
        viewModel.trackAnalytics = { tracking ->
            val analyticsData = tracking as? Analytics
            if (analytics == null) {
                // Reports only while analytics is still unset, which is normally the first
                // callback; later calls just replace the stored data that onResume re-reports.
                eventTracker.trackPageAnalytics(analyticsData)
            }
            analytics = analyticsData
        }

        eventBus.post(NBCFragment.ShowNavBar())

        // Start network monitoring
        viewModel.startNetworkMonitor()

        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view's lifecycle is destroyed, so it does not
            // outlive the view that onDestroyView tears down.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                DiscoverScreen(
                    viewModel = viewModel,
                    repository = AppModule.bedrockRepository,
                    onSearchClick = {
                        newsActivity?.routeSearchText()
                    },
                    onCardClick = { url, contentItem ->
                        val tags = arrayOf(resources.getString(R.string.browsed_category))
                        pushTagManager.addTags(*tags)
                        routeFrontOrItem(url, contentItem, null)
                    },
                    onHeadlineClick = { id, route, item ->
                        routeFrontOrItem(id, item as? ContentItem, route)
                    }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resends the latest stored data on every resume; nothing is sent until the view model has
        // delivered analytics at least once.
        analytics?.let { eventTracker.trackPageAnalytics(it) }
        SurveyManager.trackTabEvent(childFragmentManager, SurveyTab.DISCOVER)
    }

    override fun refreshContent() {
        viewModel.loadContent()
    }

    override fun resetFrag() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the startNetworkMonitor call made in onCreateView.
        viewModel.unregisterNetworkCallback()
    }

    //region Helper Methods

    /**
     * Centralized logic to decide whether to route to a [ContentItem]
     * or a generic front [id].
     */
    private fun routeFrontOrItem(id: String?, contentItem: ContentItem?, route: String?) {
        // For example, an id of "/" or "link-abc" routes the item itself, and only when it has a
        // url; otherwise the click does nothing.
        if (isInvalidDiscoverId(id)) {
            contentItem?.url?.let {
                newsActivity?.routeContentItem(contentItem)
            }
        } else {
            // The item is passed only when a route is given, so card clicks, whose route is null,
            // send just the id.
            newsActivity?.routeFront(id, contentItem.takeIf { route != null }, route)
        }
    }

    //endregion

    companion object {
        /**
         * Returns true if [id] is null/blank, the root "/" path, or contains "link-".
         */
        internal fun isInvalidDiscoverId(id: String?): Boolean {
            val trimmed = id?.trim()
            // Trimming comes first, so " / " counts as root and returns true, while "sports"
            // returns false.
            return trimmed.isNullOrBlank() || trimmed == "/" || trimmed.contains("link-")
        }
    }
}
