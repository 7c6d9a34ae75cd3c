/*
 * Shows a topic front. refreshContent checks connectivity, then either shows the offline layout or
 * loads the front for query from the API and fills the list on the main thread. Each resume
 * attaches the fragment's own toolbar to the activity and asks the main screen to hide its bottom
 * navigation.
 */
package com.cylara.fragments

import com.cylara.activities.BaseActivity
import com.cylara.databinding.FragmentFrontBinding
import com.cylara.rx.ReportErrorObserver
import rx.android.schedulers.AndroidSchedulers

/**
 * A section front (topic page) of the content API, opened over the tabs for [query]; its toolbar
 * becomes the action bar with a back arrow.
 */
class FrontFragment(private val query: String? = null) : BaseFrontFragment<FragmentFrontBinding>(FragmentFrontBinding::inflate) {

    override val supportsLiveVideoEmbed = false

    /**
     * There is no search view or custom toolbar binding; the layout's plain toolbar becomes the
     * action bar instead.
     */
    override val toolbarSearch get() = null
    override val toolbarContainer get() = binding?.toolbarContainer
    override val toolbarBinding get() = null
    override val fragmentHeader get() = binding?.fragmentHeader
    override val lastUpdated get() = binding?.lastUpdated
    override val recyclerview get() = binding?.recyclerview
    override val offlineView get() = binding?.offlineLayout

    /**
     * Unlike the home tab, the first section also gets the regular margin.
     */
    override fun getSectionModuleMarginType(isFirst: Boolean) = SectionModuleMarginType.REGULAR

    override fun attachToolbarToActivity(activity: BaseActivity, header: String?) {
        val binding = binding ?: return
        activity.setSupportActionBar(binding.toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        (activity as? BaseActivity)?.let { attachToolbarToActivity(it, null) }
        // false limits the request to the bottom navigation, leaving out the system bar padding.
        eventBus.post(HideNavBar(false))
    }

    override fun refreshContent() {
        super.refreshContent()
        if (!connectivityHelper.isConnected(requireActivity())) {
            showNetworkErrorLayout()
            return
        }
        hideErrorLayout()
        // A result is dropped if the view is gone by then, and the subscription is cancelled on
        // pause or state save.
        apiManager.loadFront(query)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ReportErrorObserver("FrontFragment:refreshContent") { data ->
                if (binding != null) loadFront(data)
            })
            .untilPauseOrSaveInstance()
    }

    override fun resetFrag() {
        // Tapping the tab again scrolls back to the top rather than reloading.
        recyclerview?.smoothScrollToPosition(0)
    }
}
