/*
 * Holds the state behind a newsletter subscription screen: a list of options the user can tick,
 * and a save step when the screen closes. The public state flow starts a fetch on its first
 * subscriber. The fetch combines the newsletter catalogue with the ids already saved in the
 * repository, then records those choices as a baseline. Toggles change only the in-memory list.
 * requestClose compares that list with the baseline, saves only if they differ, and reports the
 * outcome through one-shot events.
 */
package com.cylara.composables.subscriptions.newsletters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.cylara.R
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.injection.AppModule
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class ManageNewslettersViewModel(private val repository: BedrockRepository) : ViewModel() {

    /**
     * One-shot signals for the UI. In Close, saveSuccessful is null when nothing changed and no
     * save was attempted, true or false when a save ran.
     */
    interface Event {
        data class Error(val message: String? = null) : Event
        data class Close(val saveSuccessful: Boolean?, val message: String?) : Event
    }

    /**
     * With replay 0, events are not redelivered to a later collector. With no collector, an
     * emitted event is lost. The one-slot buffer lets an emit return without waiting for a slow
     * collector.
     */
    private val _events = MutableSharedFlow<Event>(replay = 0, extraBufferCapacity = 1)
    val events: SharedFlow<Event> = _events.asSharedFlow()

    /**
     * isSelectAllEnabled mirrors whether every enabled option is checked. Disabled options are
     * ignored.
     */
    data class ViewState(
        val isLoading: Boolean = false,
        val isSaving: Boolean = false,
        val hasError: Boolean = false,
        val errorMessage: String? = null,
        val isSelectAllEnabled: Boolean = false,
        val newsletters: List<NewsletterOption> = emptyList()
    )

    private val _state = MutableStateFlow(ViewState())
    val state: StateFlow<ViewState> = _state
        .onStart {
            // With WhileSubscribed, onStart runs each time subscribers go from zero to one; while
            // the earlier fetch is still collecting, no second collector is launched.
            fetchNewsletters()
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = ViewState(isLoading = true)
        )

    /**
     * Lets fetchNewsletters skip a second load while one is still active. Because the job collects
     * the session flow, it stays active for as long as that flow keeps running.
     */
    private var fetchJob: Job? = null

    private fun fetchNewsletters() {
        if (fetchJob?.isActive == true) return
        _state.update {
            it.copy(isLoading = true, hasError = false)
        }
        fetchJob = viewModelScope.launch {
            try {
                // The catalogue call runs on the IO dispatcher. Mapping and state updates resume
                // on viewModelScope's dispatcher.
                val list = withContext(Dispatchers.IO){
                    getManagedNewsletters(AppModule.apiManager)
                }
                // Each session emission rebuilds the whole option list from the saved ids. Any
                // unsaved toggles are overwritten, and the baseline is reset to match.
                repository.getUserSession().collect { userSession ->
                    val isSignedIn = AppModule.bedrockRepository.isSubscribed()
                    // A null saved list counts as nothing selected.
                    val prevSelected = repository.getNewsletters().orEmpty()
                    val options = list.map {
                        // An exclusive newsletter saved earlier keeps its saved state when
                        // isSubscribed() is false. The baseline is built from these options, so
                        // that state does not count as a change on close.
                        val isSelected = if (it.isExclusive && prevSelected.contains(it.newsletterId) && !isSignedIn) {
                            prevSelected.contains(it.newsletterId)
                        } else {
                            prevSelected.contains(it.newsletterId)
                        }

                        NewsletterOption(
                            index = it.id,
                            newsletterId = it.newsletterId,
                            title = it.title,
                            description = it.description,
                            groupId = if (it.isExclusive) R.string.manage_newsletters_subscribers_exclusive else R.string.manage_newsletters_news_and_shows,
                            isChecked = isSelected,
                            isExclusive = it.isExclusive,
                            isDisabled = it.isExclusive && !isSignedIn,
                            sampleUrl = it.sampleUrl
                        )
                    }

                    _state.update {
                        it.copy(
                            isLoading = false,
                            hasError = false,
                            errorMessage = null,
                            isSelectAllEnabled = options.filter { o ->
                                !o.isDisabled
                            }.all { o ->
                                o.isChecked
                            },
                            newsletters = options
                        )
                    }
                    // Keyed by newsletterId. With associate, a duplicate id keeps the last
                    // option's state.
                    originalSelections = options.associate { it.newsletterId to it.isChecked }
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                // Only a BedrockException supplies a user message. Any other exception emits
                // Error(null).
                val ex = e as? BedrockException
                _events.emit(Event.Error(ex?.userMessage))
            } finally {
                // Runs on success, failure and cancellation, so the spinner is always cleared.
                _state.update {
                    it.copy(isLoading = false)
                }
            }
        }
    }

    fun onSelectAllToggled(checked: Boolean) {
        _state.update {
            // If every option is disabled, or the list is empty, the state is returned unchanged.
            if (it.newsletters.any { n -> !n.isDisabled }) {
                val newList = it.newsletters.map { n -> if (n.isDisabled) n else n.copy(isChecked = checked) }
                it.copy(
                    isSelectAllEnabled = newList.filter { n -> !n.isDisabled }.all { n -> n.isChecked },
                    newsletters = newList
                )
            } else {
                it
            }
        }
    }

    fun onOptionToggled(optionId: Int, checked: Boolean) {
        // Matches on the option's index field (the catalogue id), not its position in the list. An
        // unknown id leaves the state untouched.
        val index = _state.value.newsletters.indexOfFirst { it.index == optionId }
        if (index == -1) return
        _state.update { st ->
            val newList = st.newsletters.mapIndexed { i, n ->
                if (i == index) n.copy(isChecked = checked) else n
            }
            // True only when at least one enabled option exists and all enabled ones are checked.
            // Example: two enabled options both checked plus one locked, unchecked option gives
            // true. One enabled option unchecked gives false.
            val anySelected = newList.filter { !it.isDisabled }.isNotEmpty() && newList.filter { !it.isDisabled }.all { it.isChecked }
            st.copy(isSelectAllEnabled = anySelected, newsletters = newList)
        }
    }

    fun getNewsletterTitle(index: Int): String? {
        return _state.value.newsletters.find { it.index == index }?.title
    }

    private var originalSelections: Map<String, Boolean> = emptyMap()

    fun requestClose() {
        viewModelScope.launch {
            try {
                val current = _state.value.newsletters.associate { it.newsletterId to it.isChecked }
                
                // Only attempt to save if the selection has actually changed
                val hasSelectionChanged = current != originalSelections

                val success = if (hasSelectionChanged) {
                    _state.update { st -> st.copy(isSaving = true) }
                    val result = repository.updateNewsletters(current)
                    _state.update { st -> st.copy(isSaving = false) }
                    result
                } else {
                    null
                }
                _events.emit(Event.Close(success, if (success == false) "didnt work" else null))
            } catch (ce: CancellationException) {
                throw ce
            } catch(e: Exception) {
                // The failure may land between setting and clearing isSaving, so the flag is reset
                // here.
                _state.update { st -> st.copy(isSaving = false) }
                // A recorded HTTP error message takes priority over the exception's own message.
                val error = repository.getLastHttpErrorException()
                val errorMessage = when {
                    error != null -> error.userMessage
                    e is BedrockException -> e.userMessage
                    else -> e.message ?: "An error occurred"
                }
                // tryEmit does not suspend. The Close event that follows uses emit, which can wait
                // for buffer space.
                _events.tryEmit(Event.Error(errorMessage))
                _events.emit(Event.Close(false, errorMessage))
            }
        }
    }

    /**
     * Builds the view model with the given repository, for use with ViewModelProvider.
     */
    class Factory(
        private val repository: BedrockRepository
    ): ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T: ViewModel> create(modelClass: Class<T>): T {
            // Also true when a supertype such as ViewModel is requested, since isAssignableFrom
            // accepts any class this view model extends.
            if (modelClass.isAssignableFrom(ManageNewslettersViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return ManageNewslettersViewModel(repository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
