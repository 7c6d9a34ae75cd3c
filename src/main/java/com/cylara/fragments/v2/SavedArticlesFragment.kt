/*
 * Shows saved articles through ManageSavedArticles inside a ComposeView, with
 * SavedArticlesViewModel holding the state. UI callbacks go to the view model, which answers with
 * one-off events. The fragment collects those events while its view exists. Close pops the
 * fragment off the back stack. View pops it too, then posts a routing event for the story on the
 * app event bus.
 */
package com.cylara.fragments.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.fragment.app.viewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cylara.composables.favorites.ManageSavedArticles
import androidx.lifecycle.lifecycleScope
import com.cylara.activities.MainActivity
import com.cylara.composables.favorites.SavedArticlesViewModel
import com.cylara.composables.favorites.SavedArticlesViewModel.Event
import com.cylara.databinding.FragmentSavedArticlesBinding
import com.cylara.fragments.NBCFragment
import com.cylara.injection.AppModule
import com.cylara.model.structures.Story
import kotlinx.coroutines.launch

class SavedArticlesFragment : NBCFragment() {

    companion object {
        fun newInstance() = SavedArticlesFragment()
    }

    private var _binding: FragmentSavedArticlesBinding? = null

    /**
     * Only valid between onCreateView and onDestroyView; outside that window _binding is null and
     * the !! throws.
     */
    private val binding get() = _binding!!

    private val viewModel: SavedArticlesViewModel by viewModels()

    private fun viewSavedArticle(story: Story) {
        close()
        AppModule.eventBus.post(MainActivity.RouteContentItemEvent(story))
    }

    private fun close() {
        parentFragmentManager.popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection runs in the view lifecycle scope and is cancelled with the view, so events
        // never reach a destroyed view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.events.collect {
                when (it) {
                    is Event.Close -> close()
                    is Event.View -> viewSavedArticle(it.article)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSavedArticlesBinding.inflate(inflater, container, false)
        binding.composeView.setContent {
            val state by viewModel.state.collectAsStateWithLifecycle()
            ManageSavedArticles(
                state = state,
                onClosePressed = viewModel::onDismiss,
                onArticleSelected = viewModel::onViewArticle,
                onRefresh = viewModel::refreshSavedArticles,
            )
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding the view hierarchy after it is
        // destroyed.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Posted on every resume, so the nav bar state is applied again each time the fragment
        // returns to the foreground.
        AppModule.eventBus.post(NBCFragment.HideNavBar(false))
    }

    override fun resetFrag() {}

    override fun refreshContent() {
        // Needs the fragment's view to exist, because viewLifecycleOwner is only available between
        // onCreateView and onDestroyView.
        viewLifecycleOwner.lifecycleScope.launch {
            AppModule.bedrockRepository.refreshEntitlements()
        }
    }
}
