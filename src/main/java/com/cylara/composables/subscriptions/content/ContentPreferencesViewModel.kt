/*
 * Loads, edits and saves a user's content-preference selections for a screen. Collecting `state`
 * starts `fetchPreferences`, which reloads the saved selections on every user-session emission. It
 * merges them onto the constructor's preference list and records them as the baseline. Each toggle
 * edits the state and compares the pipe-joined selections against that baseline.
 * `requestUpdateAndClose` saves only when they differ, then emits a `Close` event carrying the
 * save result, or null when nothing was saved.
 */
package com.cylara.composables.subscriptions.content

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ContentPreferencesViewModel(
    private val repository: BedrockRepository,
    private val preferences: List<ContentPreference>,
) : ViewModel() {
    interface Event {
        data class Close(val saveSuccessful: Boolean?) : Event
    }

    data class ViewState(
        val isLoading: Boolean = false,
        val isSaving: Boolean = false,
        val hasError: Boolean = false,
        val contentPreferences: List<ContentPreference> = emptyList(),
    )

    /**
     * With no replay, a Close emitted while nothing is collecting is lost; the one-slot buffer
     * lets an emit finish without waiting for a slow collector.
     */
    private val _events = MutableSharedFlow<Event>(replay = 0, extraBufferCapacity = 1)
    val events: SharedFlow<Event> = _events.asSharedFlow()

    private val _state = MutableStateFlow(ViewState())
    /**
     * `WhileSubscribed()` with no timeout stops the upstream when the last collector leaves, so
     * the next collector runs `onStart` again and triggers a fresh fetch.
     */
    val state: StateFlow<ViewState> =
        _state
            .onStart { fetchPreferences() }
            .stateIn(
                viewModelScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = ViewState(isLoading = true),
            )

    private var originalSelections: Map<String, String> = mapOf()

    private var fetchJob: Job? = null

    /**
     * Encodes each preference key as its checked taxonomy paths joined by "|". For example, items
     * "a" and "c" checked under key "topics" give "topics" to "a|c". A key with nothing checked
     * still appears in the map.
     */
    private fun getNewPreferences(): Map<String, String> =
        _state
            .value
            .contentPreferences
            .associate { pref ->
                val items = pref.items.filter { it.checked }
                pref.key to items.joinToString("|") { it.taxonomyPath }
            }

    private fun fetchPreferences() {
        _state.update { it.copy(isLoading = true) }
        // Cancelling the previous job keeps only one collector on the user session after a
        // resubscribe.
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            // Reload the preferences every time the user session emits
            repository.getUserSession().collect { _ ->
                val contentPreferences = getPreferences()
                _state.update {
                    it.copy(
                        isLoading = false,
                        hasError = false,
                        contentPreferences = contentPreferences,
                    )
                }
                // The baseline uses the same encoding as `getNewPreferences`, so an untouched
                // selection compares equal.
                originalSelections =
                    contentPreferences.associate { pref ->
                        pref.key to pref.items.filter { it.checked }.joinToString("|") { it.taxonomyPath }
                    }
                // The state was just replaced with the saved values, so it no longer differs from
                // the baseline.
                _hasSelectionChanged.value = false
            }
        }
    }

    private val _hasSelectionChanged = MutableStateFlow(false)
    val hasSelectionChanged: StateFlow<Boolean> = _hasSelectionChanged

    suspend fun getPreferences(): List<ContentPreference> {
        val prefs = repository.getPreferences()
        return preferences.map { pref ->
            val selection = (prefs[pref.key] as? String)?.split("|") ?: emptyList()
            pref.copy(
                items =
                    pref.items.map { topic ->
                        topic.copy(
                            checked = selection.contains(topic.taxonomyPath),
                        )
                    },
            )
        }
    }

    /**
     * `itemId` is matched against `taxonomyPath`, so every preference containing that path is
     * updated. Preferences without it are kept as the same objects.
     */
    fun onPreferenceToggled(
        itemId: String,
        checked: Boolean,
    ) {
        _state.update { currentState ->
            currentState.copy(
                contentPreferences =
                    currentState.contentPreferences.map { pref ->
                        if (pref.items.any { it.taxonomyPath == itemId }) {
                            pref.copy(
                                items =
                                    pref.items.map { topic ->
                                        if (topic.taxonomyPath == itemId) {
                                            topic.copy(checked = checked)
                                        } else {
                                            topic
                                        }
                                    },
                            )
                        } else {
                            pref
                        }
                    },
            )
        }
        // Recomputing the comparison, rather than setting a flag, means toggling an item back to
        // its saved value returns this to false.
        _hasSelectionChanged.value = getNewPreferences() != originalSelections
    }

    fun requestUpdateAndClose(onFinshed: () -> Unit = {}) {
        viewModelScope.launch {
            val prefsToUpdate = getNewPreferences()
            val savedSuccessful =
                if (hasSelectionChanged.value) {
                    _state.update { it.copy(isSaving = true) }
                    repository.updatePreferences(prefsToUpdate).also { _ ->
                        _state.update { it.copy(isSaving = false) }
                    }
                } else {
                    null
                }
            // `onFinshed` runs only after the Close event has been handed to the flow.
            _events.emit(Event.Close(savedSuccessful))
            onFinshed()
        }
    }
}
