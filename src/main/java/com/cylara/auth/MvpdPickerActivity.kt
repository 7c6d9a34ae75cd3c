/*
 * Hosts the provider picker and redraws its Compose content whenever the view model's state
 * changes. The tier-1 list is shown for TopProviders and the search list for Search. A Selected
 * state reports the provider and closes the screen. For search, it builds a map from list position
 * to initial letter so the content can place section headers.
 */
package com.cylara.auth

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels

import com.amazon.android.Kiwi
import com.cylara.activities.BaseComponentActivity
import com.cylara.auth.composables.ProviderSearchContent
import com.cylara.auth.composables.TopProvidersContent
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog

class MvpdPickerActivity : BaseComponentActivity() {

    private val TAG = "MvpdPickerActivity"

    private val viewModel: MvpdProviderViewModel by viewModels { MvpdProviderViewModel.Factory }

    var headers: Map<Int, Char> = emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        Kiwi.onCreate(this, true)
        super.onCreate(savedInstanceState)

        // Starts loading before the observer is attached; the observer then receives the current
        // state as soon as it is registered.
        viewModel.updateProvidersList()
        viewModel.viewStateChanged.observe(this) { viewState ->
            NBCLog.i(TAG, "viewStateChanged(viewState: ${viewState::class.java.simpleName})")
            when (viewState) {
                is MvpdProviderViewModel.ViewState.Loading -> {}

                is MvpdProviderViewModel.ViewState.Selected -> {
                    AppModule.eventTracker.trackMVPDSelected(viewState.provider)
                    finish()
                }

                is MvpdProviderViewModel.ViewState.TopProviders -> {
                    val providers =
                        viewModel.providerList.value?.filter { it.tier == 1 }

                    // With a null provider list nothing is drawn and the previous content stays.
                    providers?.let {
                        setContent {
                            TopProvidersContent(this, viewModel, it)
                        }
                    }
                }

                is MvpdProviderViewModel.ViewState.Search -> {
                    val searchResult = viewModel.searchResults.value

                    searchResult?.let {
                        // Headers are rebuilt from each search result seen.
                        run {
                            // For example, names "ABC", "Acme", "Bell" count to {A=2, B=1}, in
                            // first-seen order.
                            val headerMap = it.groupingBy { it.name.first().uppercaseChar() }.eachCount()

                            // Index of the first provider of each initial letter
                            var start = 0
                            // Running offsets turn {A=2, B=1} into {A=0, B=2}; they match list
                            // positions only when names sharing an initial are adjacent.
                            val headerSections = headerMap.mapValues { entry ->
                                start.also { start += entry.value }
                            }

                            // Inverted to {0='A', 2='B'}, so a list index finds its header letter.
                            headers = headerSections.entries.associate {
                                val (k, v) = it
                                v to k
                            }
                        }

                        setContent {
                            ProviderSearchContent(viewModel, headers, searchResult)
                        }
                    }
                }
            }
        }
    }
}
