/*
 * Keeps a vertical-video session's mute and caption settings in a StateFlow that observers
 * collect, exposes shortcut getters for the current values, and changes them only through
 * updateSessionState.
 */
package com.cylara.composables.media

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class VerticalVideoSessionManager(initialMutedState: Boolean = true) {

    private val _sessionState = MutableStateFlow(SessionState(isMuted = initialMutedState))
    val sessionState: StateFlow<SessionState> = _sessionState

    val isMuted: Boolean
        get() = _sessionState.value.isMuted

    val enableCaptions: Boolean
        get() = _sessionState.value.enableCaptions

    /**
     * The update lambda mutates a copy, which is then assigned as the new value; StateFlow
     * notifies collectors only if it is not equal to the previous value.
     */
    fun updateSessionState(update: (SessionState) -> Unit) {
        val currentState = _sessionState.value.copy()
        update(currentState)
        _sessionState.value = currentState
    }

}
