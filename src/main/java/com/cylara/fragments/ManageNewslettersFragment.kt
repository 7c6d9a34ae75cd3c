/*
 * Shows the newsletter management Compose screen and turns the view model's Close event into user
 * feedback and navigation. onCreateView starts a collector on the view model's event flow and
 * returns a ComposeView that hosts ManageNewsLetters. Both use the same view model instance. When
 * Close arrives, onSave shows a Toast on success or posts an error snackbar to the app event bus
 * on failure, then pops this fragment's back stack entry. The view model is built by its Factory
 * from the repository held in AppModule.
 */
package com.cylara.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.cylara.analytics.NBCAnalyticsImplementation
import com.cylara.composables.subscriptions.SnackbarVisualsWithError
import com.cylara.composables.subscriptions.newsletters.ManageNewsLetters
import com.cylara.composables.subscriptions.newsletters.ManageNewslettersViewModel
import com.cylara.injection.AppModule
import kotlinx.coroutines.launch

class ManageNewslettersFragment : NBCFragment() {

    /**
     * The view model is scoped to the fragment, so it survives view recreation, and the factory
     * runs only when no instance exists yet.
     */
    private val viewModel: ManageNewslettersViewModel by viewModels {
        ManageNewslettersViewModel.Factory(
            repository = AppModule.bedrockRepository
        )
    }

    companion object {
        fun newInstance() = ManageNewslettersFragment()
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
        // The collector runs in the view lifecycle's scope and only while started, so it ends with
        // the view and each onCreateView call replaces the previous collector.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect {
                    if (it is ManageNewslettersViewModel.Event.Close) {
                        onSave(it)
                    }
                }
            }
        }
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent {
                ManageNewsLetters(viewModel, NBCAnalyticsImplementation, Modifier.fillMaxWidth())
            }
        }
    }

    private fun onSave(event: ManageNewslettersViewModel.Event.Close) {
        // With no attached context the method returns early, before the pop, so the back stack is
        // left as it is.
        val ctx = context ?: return
        // Destructuring takes the event's first component, the save outcome.
        val (result) = event
        when (result) {
            true -> Toast.makeText(
                ctx,
                "Newsletter preferences saved",
                Toast.LENGTH_SHORT
            ).show()
            false -> {
                // A null or blank message falls back to the fixed text; for example, "  " becomes
                // "Unable to save Newsletter preferences".
                val message = event.message?.takeIf { it.isNotBlank() }
                    ?: "Unable to save Newsletter preferences"

                // Failures go to the shared event bus as an error snackbar rather than a Toast,
                // which leaves showing it to the bus's subscribers.
                AppModule.eventBus.post(
                    SnackbarVisualsWithError(
                        message = message,
                        isError = true
                    )
                )
            }
            else -> Unit
        }
        // Runs whatever the outcome: it pops down to and including the entry added under this
        // class's simple name.
        parentFragmentManager.popBackStack(ManageNewslettersFragment::class.simpleName, POP_BACK_STACK_INCLUSIVE)
    }
}
