/*
 * Holds the provider picker's data: the full provider list from StreamSentryClient, the displayed
 * results, an empty-result flag and the trimmed search text. Loading the list feeds the displayed
 * results through a mediator that keeps only providers above tier 1. Each query change launches a
 * fresh search that replaces the results, and exitSearch clears the text and cancels any running
 * search.
 */
package com.cylara.auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder

import com.cylara.utils.toSingleEvent
import com.cylara.video.StreamSentryClient
import com.calrara.streamsentrycore.model.MVPD

import kotlin.properties.Delegates
import kotlin.text.Regex
import kotlin.text.RegexOption

import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MvpdProviderViewModel : ViewModel() {

    companion object {
        /**
         * Builds the view model with no arguments, for use with ViewModelProvider.
         */
        val Factory: ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(MvpdProviderViewModel::class) {
                MvpdProviderViewModel()
            }
        }.build()
    }

    private val TAG = "MvpdProviderViewModel"

    /**
     * Only the latest search runs, because each new search or exit cancels the job held here.
     */
    private var searchJob: Job? = null

    private val _providerList = MutableLiveData<List<MVPD>>()
    val providerList: LiveData<List<MVPD>> = _providerList

    /**
     * Written by three paths: the providerList source below, executeSearch and
     * updateProvidersList.
     */
    private val _searchResults = MediatorLiveData<List<MVPD>>()
    val searchResults: LiveData<List<MVPD>> = _searchResults

    private val _isEmpty = MutableLiveData<Boolean>()
    val isEmpty: LiveData<Boolean> = _isEmpty

    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()

    /**
     * Trimming means "  Fox " and "Fox" count as the same query, so whitespace edits alone start
     * no search.
     */
    fun onSearchQueryChanged(query: String) {
        val newString = query.trim()
        if (_searchText.value != newString) {
            _searchText.value = newString
            executeSearch()
        }
    }

    sealed interface ViewState {
        object Loading : ViewState
        object TopProviders : ViewState
        object Search : ViewState
        class Selected(val provider: MVPD) : ViewState
    }

    private val viewStates = MutableLiveData<ViewState>(ViewState.Loading)

    private var viewState by Delegates.observable<ViewState>(ViewState.Loading) { _, _, new ->
        viewStates.postValue(new)
    }

    val viewStateChanged = viewStates.toSingleEvent()

    init {
        // Only providers above tier 1 are shown until a search is made
        _searchResults.addSource(providerList) { list ->
            val filteredList =
                list.filter { it.tier > 1 }.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
            _searchResults.value = filteredList
        }
    }

    override fun onCleared() {
        super.onCleared()
        viewState = ViewState.TopProviders
        searchJob?.cancel()
    }

    fun exitSearch() {
        _searchText.value = ""
        searchJob?.cancel()
        viewState = ViewState.TopProviders
    }

    fun beginSearch() {
        viewState = ViewState.Search
    }

    private fun executeSearch() {
        viewState = ViewState.Search
        searchJob?.cancel()
        // Runs on viewModelScope, so it is also cancelled when the view model is cleared.
        searchJob = viewModelScope.launch {
            // A null provider list is treated as empty, which gives no matches.
            val sortedProviders = (providerList.value ?: emptyList())
                .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })

            // The query is matched literally, not as a pattern
            val regex = Regex(Regex.escape(searchText.value), RegexOption.IGNORE_CASE)
            // Case-insensitive substring match, so "fox" matches "FOX Sports", and an empty query
            // matches every provider.
            val matchedResults =
                sortedProviders.filter {
                    it.name.contains(regex)
                }

            // A search cancelled after filtering writes nothing, so a stale query cannot overwrite
            // newer results.
            if (isActive) {
                _searchResults.value = matchedResults
                _isEmpty.value = matchedResults.isEmpty()
            }
        }
    }

    fun updateProvidersList() {
        // postValue lets this be called off the main thread, and observers receive the values
        // later on the main thread.
        _providerList.postValue(StreamSentryClient.getMvpdList())
        val list = StreamSentryClient.getMvpdList()
            ?.filter { it.tier > 1 }
            ?.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
        // Like the mediator's source, this sorted list keeps only providers above tier 1.
        _searchResults.postValue(list)
        viewState = ViewState.TopProviders
    }

    fun selectProvider(provider: MVPD) {
        // The choice is stored in StreamSentryClient before the view state changes.
        StreamSentryClient.setCurrentMvpd(provider)
        viewState = ViewState.Selected(provider)
    }

}
