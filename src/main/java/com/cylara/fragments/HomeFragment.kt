package com.cylara.fragments

import com.cylara.activities.BaseActivity
import com.cylara.databinding.HomeFragmentBinding
import com.cylara.rx.ReportErrorObserver
import rx.android.schedulers.AndroidSchedulers

/**
 * The home tab as a native feed: the home page front of the content API, with the app's own toolbar.
 */
class HomeFragment : BaseFrontFragment<HomeFragmentBinding>(HomeFragmentBinding::inflate) {

    override val supportsLiveVideoEmbed = true

    override val toolbarSearch get() = binding?.customToolbar?.search
    override val toolbarContainer get() = binding?.toolbarContainer
    override val toolbarBinding get() = binding?.customToolbar
    override val fragmentHeader get() = binding?.fragmentHeader
    override val lastUpdated get() = binding?.lastUpdated
    override val recyclerview get() = binding?.recyclerview
    override val offlineView get() = binding?.offlineLayout

    // The first section sits right under the toolbar.
    override fun getSectionModuleMarginType(isFirst: Boolean) =
        if (isFirst) SectionModuleMarginType.NONE else SectionModuleMarginType.REGULAR

    // The home toolbar is the fragment's own view, not the action bar.
    override fun attachToolbarToActivity(activity: BaseActivity, header: String?) {}

    override fun onResume() {
        super.onResume()
        eventBus.post(ShowNavBar())
    }

    override fun refreshContent() {
        super.refreshContent()
        if (!connectivityHelper.isConnected(requireActivity())) {
            showNetworkErrorLayout()
            return
        }
        hideErrorLayout()
        apiManager.loadHomePage()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ReportErrorObserver("HomeFragment:refreshContent") { data ->
                if (binding != null) {
                    loadFront(data)
                    showLastUpdated(getLastUpdateText(data?.lastUpdated))
                }
            })
            .untilPauseOrSaveInstance()
    }

    override fun resetFrag() {
        recyclerview?.smoothScrollToPosition(0)
    }
}
