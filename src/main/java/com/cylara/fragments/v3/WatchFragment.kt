/*
 * Shows the watch tab as a Compose screen inside a fragment and connects two view models to
 * WatchTabScreen. onCreateView installs callbacks on the tab view model, starts its network
 * monitor and builds the Compose view, and onDestroyView stops that monitor and the video. The
 * composable reports each live embed it shows, and the recorded PID is what
 * containsMatchingLiveEmbed compares against. Event-bus handlers pass local news updates on to the
 * tab view model.
 */
package com.cylara.fragments.v3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import com.cylara.activities.embedlivevideo.EmbedLiveViewModel
import com.cylara.activities.embedlivevideo.VideoDisplayMode
import com.cylara.analytics.SurveyManager
import com.cylara.analytics.SurveyTab
import com.cylara.composables.watchtab.WatchTabScreen
import com.cylara.composables.watchtab.WatchTabViewModel
import com.cylara.fragments.BaseFrontFragment
import com.cylara.fragments.LiveEmbedContainingFragment
import com.cylara.fragments.NBCFragment
import com.cylara.instrumentation.NBCLog
import com.cylara.localnews.LocalItemLoaderListener
import com.cylara.localnews.LocalNewsManager
import com.cylara.model.structures.Analytics
import com.cylara.utils.DarkThemeUtil
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import rx.Subscription

class WatchFragment : NBCFragment(), LiveEmbedContainingFragment, KoinComponent {
    /**
     * Scoped to the activity, so playback state and display mode are shared with the host activity
     * and outlive this fragment's view.
     */
    private val viewModel: EmbedLiveViewModel by activityViewModels()
    private val watchTabViewModel: WatchTabViewModel by viewModel()

    // PID of the live embed currently shown, compared in containsMatchingLiveEmbed
    override var currentLiveEmbedPid: String? = null

    private val localNewsManager by inject<LocalNewsManager>()

    private val localItemLoaderListener = object : LocalItemLoaderListener {
        override fun onSubscribe(subscription: Subscription) {
            // Nothing to do on subscribe
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        watchTabViewModel.localItemLoaderListener = localItemLoaderListener //TODO I dont like this approach
        // Runs when the tab view model reports tracking data. Values that aren't Analytics are
        // ignored, and a value equal to the stored one is not tracked again, so the same page is
        // logged once.
        watchTabViewModel.trackAnalytics = { tracking ->
            val analytics = tracking as? Analytics
            //TODO I dont like this approach as well
            if (analytics != null && analytics != getAnalytics()) {
                getEventTracker().trackPageAnalytics(analytics)
                setAnalytics(analytics)
            }
        }
        getEventBus().post(NBCFragment.ShowNavBar())
        // Paired with unregisterNetworkCallback in onDestroyView, so each created view starts one
        // monitor.
        watchTabViewModel.startNetworkMonitor()

        val context = requireContext()
        val view = ComposeView(context).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed rather than
            // on detach, matching the cleanup in onDestroyView.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            // The PID callback is remembered with the fragment as key, so recompositions pass
            // WatchTabScreen the same lambda.
            setContent {
                // Pass PID changed listener
                val onLiveEmbedPidChanged = remember(this@WatchFragment) {
                    { pid: String ->
                        this@WatchFragment.currentLiveEmbedPid = pid
                    }
                }

                WatchTabScreen(
                    viewModel = viewModel,
                    watchTabViewModel = watchTabViewModel,
                    onLiveEmbedComposed = onLiveEmbedPidChanged
                )
            }
        }

        return view
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, so the dark theme holds each time the tab comes back.
        DarkThemeUtil.setDarkTheme(true)
        val analytics = getAnalytics()
        if (analytics != null) {
            val eventTracker = getEventTracker()
            eventTracker.trackPageAnalytics(analytics)
        }
        SurveyManager.trackTabEvent(childFragmentManager, SurveyTab.LIVE)
    }

    override fun refreshContent() {
        watchTabViewModel.loadContent()
    }

    override fun resetFrag() {
    }

    /**
     * Returns false until a live embed has been composed, because the PID starts as null.
     */
    override fun containsMatchingLiveEmbed(embedPidToCompare: String): Boolean {
        return currentLiveEmbedPid == embedPidToCompare
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // In picture-in-picture the video keeps playing after this view is gone. In any other
        // mode, pending playback is stopped along with the view.
        if (viewModel.currentDisplayMode != VideoDisplayMode.PIP) {
            viewModel.stopAndCancelPendingVideo()
        }
        watchTabViewModel.unregisterNetworkCallback()
        // Removes FLAG_SECURE from the activity window, which would otherwise keep blocking
        // screenshots of later screens.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    fun onEventMainThread(event: BaseFrontFragment.LocalModuleDataUpdatedEvent) {
        NBCLog.i("WATCH_TAB", "onEventMainThread(LocalModuleDataUpdatedEvent: $event)")
        watchTabViewModel.localModuleDataUpdated()
    }

    fun onEventMainThread(event: BaseFrontFragment.LocalNewsStateUpdatedEvent) {
        // With no manager, moduleState is null and the module is reported as not hidden.
        val moduleState = localNewsManager?.moduleState
        NBCLog.i("WATCH_TAB", "onEventMainThread(LocalNewsStateUpdatedEvent(" +
                "event = $event, moduleState = $moduleState))")
        watchTabViewModel.localNewsStateUpdated(
            moduleState == LocalNewsManager.ModuleState.HIDE
        )
    }
}
