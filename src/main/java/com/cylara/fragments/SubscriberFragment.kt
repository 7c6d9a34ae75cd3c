/*
 * Hosts a Compose screen inside a fragment and ties the fragment lifecycle to
 * SubscriberTabViewModel. The arguments choose the starting sub-tab and can request the paywall a
 * single time. Creating the view installs the analytics callback and starts network monitoring,
 * which onDestroyView stops. The inherited analytics field is shared by the view model callbacks
 * and onResume.
 */
package com.cylara.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import com.cylara.composables.subscribertab.SubscriberTabScreen
import com.cylara.composables.subscribertab.SubscriberTabViewModel
import com.cylara.model.structures.Analytics

/**
 * Subscriber tab rendered with Compose through [SubscriberTabScreen]. The
 * initial sub-tab is read from the fragment arguments, and
 * [refreshContent] reloads it through [SubscriberTabViewModel.loadContent].
 */
class SubscriberFragment : NBCFragment() {

    /**
     * Scoped to this fragment, so the same instance survives view recreation.
     */
    private val viewModel: SubscriberTabViewModel by viewModels {
        SubscriberTabViewModel.Factory
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.setInitialSubtab(
            arguments?.getString("arg_initial_subtab")
        )
        // Clearing analytics makes the next trackAnalytics call report the page again, because
        // that callback only tracks while analytics is null.
        viewModel.resetAnalytics = { analytics = null }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments?.getBoolean("arg_show_gate") == true) {
            // The arguments outlive the view, so removing the flag stops a recreated view from
            // requesting the paywall again.
            arguments?.remove("arg_show_gate")
            viewModel.requirePaywall()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Track the page the first time analytics arrive, and keep the latest
        // analytics so onResume can track again when the user returns.
        viewModel.trackAnalytics = { value ->
            val a = value as Analytics?
            if (analytics == null) eventTracker.trackPageAnalytics(a)
            analytics = a
        }
        eventBus.post(ShowNavBar())
        // Runs on every view creation and is paired with unregisterNetworkCallback in
        // onDestroyView.
        viewModel.startNetworkMonitor()

        return ComposeView(requireContext()).apply {
            // Disposes the composition with the fragment's view rather than with the window.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                // Reads false until the LiveData emits a value.
                val isDockedPlayerVisible = isDockedPlayerVisible()
                    .observeAsState(initial = false)
                    .value
                SubscriberTabScreen(
                    viewModel = viewModel,
                    isDockedPlayerVisible = isDockedPlayerVisible
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped until the first analytics arrive through trackAnalytics.
        analytics?.let { eventTracker.trackPageAnalytics(it) }
    }

    override fun refreshContent() {
        viewModel.loadContent()
    }

    override fun resetFrag() = Unit

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.unregisterNetworkCallback()
    }

    companion object
}
