/*
 * Renders the listen tab in Compose. onCreateView returns a ComposeView that draws ListenTabScreen
 * with the activity-scoped view model. Each resume shows the bottom navigation, reports the tab to
 * the survey manager and sends FetchData, so the data reloads whenever the tab returns.
 */
package com.cylara.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import com.cylara.analytics.SurveyManager
import com.cylara.analytics.SurveyTab
import com.cylara.composables.listentab.ui.ListenTabScreen
import com.cylara.composables.listentab.ui.ListenTabViewModel
import com.cylara.composables.listentab.ui.ListenTabViewModelFactory
import com.cylara.composables.listentab.ui.models.ListenTabEvents

/**
 * The listen tab: live audio streams and podcasts. It shares the activity's ListenTabViewModel,
 * whose active stream the docked audio player follows.
 */
class ListenFragment : NBCFragment() {

    private val viewModel: ListenTabViewModel by activityViewModels { ListenTabViewModelFactory.factory }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Disposing with the view tree's lifecycle releases the composition when the
            // fragment's view is destroyed, not merely when the ComposeView is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { ListenTabScreen(viewModel) }
        }

    override fun onResume() {
        super.onResume()
        eventBus.post(ShowNavBar())
        SurveyManager.trackTabEvent(childFragmentManager, SurveyTab.LIVE)
        refreshContent()
    }

    override fun refreshContent() {
        viewModel.onEventReceived(ListenTabEvents.FetchData)
    }

    /**
     * Tapping the tab again does nothing here.
     */
    override fun resetFrag() = Unit
}
