/*
 * Hosts the live tab as a Compose screen and ties it to two view models: one scoped to the
 * activity for the embedded live video, and one scoped to this fragment for the tab's content.
 * onCreateView gives the tab view model an analytics callback and a loader listener, starts its
 * network monitor and renders LiveTabScreen, which reports the embed id it composed back into
 * currentLiveEmbedPid. onDestroyView stops the video unless it is in picture-in-picture and
 * unregisters the network callback. The onEventMainThread handlers pass local news changes on to
 * the tab view model.
 */
package com.cylara.fragments.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.cylara.activities.embedlivevideo.EmbedLiveViewModel
import com.cylara.activities.embedlivevideo.VideoDisplayMode
import com.cylara.analytics.SurveyManager
import com.cylara.analytics.SurveyTab
import com.cylara.composables.livetab.LiveTabScreen
import com.cylara.composables.livetab.LiveTabViewModel
import com.cylara.fragments.BaseFrontFragment
import com.cylara.fragments.LiveEmbedContainingFragment
import com.cylara.fragments.NBCFragment
import com.cylara.instrumentation.NBCLog
import com.cylara.localnews.LocalItemLoaderListener
import com.cylara.localnews.LocalNewsManager
import com.cylara.model.structures.Analytics
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import rx.Subscription

class LiveFragment : NBCFragment(), LiveEmbedContainingFragment, KoinComponent {

    /**
     * Scoped to the activity, so the video state is shared with the host activity and outlives
     * this fragment's view.
     */
    private val viewModel: EmbedLiveViewModel by activityViewModels()
    private val liveTabViewModel by viewModels<LiveTabViewModel> { LiveTabViewModel.Factory }
    private val localNewsManager: LocalNewsManager by inject()

    private val localItemLoaderListener = object : LocalItemLoaderListener {
        override fun onSubscribe(subscription: Subscription) {
        }
    }

    /**
     * Set by the screen when it composes a live embed; while it is null, containsMatchingLiveEmbed
     * returns false for every pid.
     */
    override var currentLiveEmbedPid: String? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        liveTabViewModel.localItemLoaderListener = localItemLoaderListener
        // Page analytics are tracked here only while the fragment holds none yet; later calls just
        // replace the stored value, which onResume tracks again. A value that is not Analytics
        // becomes null through the safe cast and clears the stored value.
        liveTabViewModel.trackAnalytics = { tracking ->
            val analytics = tracking as? Analytics
            if (this@LiveFragment.analytics == null) {
                eventTracker.trackPageAnalytics(analytics)
            }
            this@LiveFragment.setAnalytics(analytics)
        }

        eventBus.post(NBCFragment.ShowNavBar())

        // Paired with unregisterNetworkCallback in onDestroyView, so each new view starts
        // monitoring again.
        liveTabViewModel.startNetworkMonitor()

        return ComposeView(requireContext()).apply {
            // Ties disposal to the fragment's view lifecycle rather than to window detachment.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

            setContent {
                // The screen renders as undocked until the LiveData emits its first value.
                val isDockedPlayerVisible =
                    isDockedPlayerVisible().observeAsState(initial = false)

                LiveTabScreen(
                    embedLiveViewModel = viewModel,
                    liveTabViewModel = liveTabViewModel,
                    isDocked = isDockedPlayerVisible.value,
                    onLiveEmbedComposed = { currentLiveEmbedPid = it }
                )
            }
        }
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The local copy allows a smart cast to non-null for the tracking call.
        val analytics = analytics
        if (analytics != null) {
            eventTracker.trackPageAnalytics(analytics)
        }

        SurveyManager.trackTabEvent(childFragmentManager, SurveyTab.LIVE);
    }

    override fun containsMatchingLiveEmbed(embedPidToCompare: String): Boolean {
        return currentLiveEmbedPid == embedPidToCompare
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // In picture-in-picture the video keeps playing after this view is gone, so it is stopped
        // and pending video is cancelled only in other modes.
        if (viewModel.currentDisplayMode != VideoDisplayMode.PIP) {
            viewModel.stopAndCancelPendingVideo()
        }

        liveTabViewModel.unregisterNetworkCallback()
        // The flag lives on the activity window, so it would otherwise remain after this view is
        // destroyed.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }


    override fun resetFrag() {
    }

    override fun refreshContent() {
        liveTabViewModel.loadContent()
    }

    /**
     * local news module data has been updated; let the live tab refresh it
     *
     * @param event local news module data updated event, containing local news info
     */
    fun onEventMainThread(event: BaseFrontFragment.LocalModuleDataUpdatedEvent) {
        NBCLog.i("LIVE_TAB", "onEventMainThread(LocalModuleDataUpdatedEvent: $event)")
        liveTabViewModel.localModuleDataUpdated()
    }

    /**
     * hide the local news module when its state is HIDE
     *
     * @param event state event with details of the local news module state
     */
    fun onEventMainThread(event: BaseFrontFragment.LocalNewsStateUpdatedEvent) {
        val moduleState = localNewsManager?.moduleState
        NBCLog.i(
            "LIVE_TAB",
            "onEventMainThread(LocalNewsStateUpdatedEvent(event = $event, moduleState = $moduleState))"
        )
        // Passes true only for HIDE; any other state, including null, passes false.
        liveTabViewModel.localNewsStateUpdated(moduleState == LocalNewsManager.ModuleState.HIDE)
    }

}
