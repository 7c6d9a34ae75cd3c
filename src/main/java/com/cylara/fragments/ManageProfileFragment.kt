/*
 * Hosts the profile management Compose flow and closes it when the view model asks. The view model
 * comes from Koin. onCreateView both starts a collector on its events and returns a ComposeView
 * that runs ManageProfileNavigation with that same instance, opened at the ManageProfile screen. A
 * Close event pops this fragment's back stack entry and shows no feedback.
 */
package com.cylara.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.cylara.analytics.NBCAnalyticsImplementation
import com.cylara.composables.accounts.ManageProfileNavigation
import com.cylara.composables.accounts.ManageProfileViewModel
import com.cylara.composables.accounts.ProfileManagementScreen
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class ManageProfileFragment : NBCFragment() {

    /**
     * Resolved lazily through Koin on first access and kept for the fragment's lifetime, across
     * view recreation.
     */
    private val viewModel: ManageProfileViewModel by viewModel()

    companion object {
        fun newInstance() = ManageProfileFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun refreshContent() {
    }

    override fun resetFrag() {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Collects in the view's lifecycleScope and only while started, so each collector is
        // cancelled when its view is destroyed and no pop runs after the state is saved.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect {
                    if (it is ManageProfileViewModel.Event.Close) {
                        // Removes every entry above and including the one added under this class's
                        // simple name.
                        parentFragmentManager.popBackStack(ManageProfileFragment::class.simpleName, POP_BACK_STACK_INCLUSIVE)
                    }
                }
            }
        }
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent {
                // Starts the flow at ProfileManagementScreen.ManageProfile with the
                // fragment-scoped view model, the same one whose events are collected above.
                ManageProfileNavigation(ProfileManagementScreen.ManageProfile, viewModel, NBCAnalyticsImplementation)
            }
        }
    }
}
