/*
 * Runs an onboarding flow. `state` moves from Intro to Content or Complete, and `events` carries
 * one-off signals for the UI to collect: close, resume at a subscription screen, or complete
 * immediately. `steps` is fixed once, at construction. `onIntroCompleted` picks how to leave Intro
 * from `paywallAlreadySkipped` and `resumeScreen`, and `onFinishOnboarding` sets Complete.
 */
package com.cylara.composables.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.cylara.composables.subscriptions.SubscriptionScreen
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class OnboardingViewModel(
    notificationStatusProvider: NotificationStatusProvider,
    private val notificationsAlreadyPresented: Boolean,
    val paywallAlreadySkipped: Boolean,
) : ViewModel() {
    
    /**
     * Notifications is listed first only when it was not already presented and the provider
     * reports notifications disabled. Registration is always included, so a user with
     * notifications on gets just [Registration].
     */
    val steps: List<OnboardingStep> = listOfNotNull(
        if (!notificationsAlreadyPresented && !notificationStatusProvider.userNotificationsEnabled) OnboardingStep.Notifications else null,
        OnboardingStep.Registration
    )
    
    private val _state = MutableStateFlow(OnboardingState.Intro)
    val state: StateFlow<OnboardingState> = _state.asStateFlow()
    
    /**
     * With no replay, an event emitted while nothing collects is dropped rather than kept for a
     * later collector.
     */
    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 1)
    val events: SharedFlow<Event> = _events.asSharedFlow()
    
    fun onClose() {
        viewModelScope.launch {
            _events.emit(Event.Close)
        }
    }
    
    /**
     * If the paywall was skipped and `resumeScreen` is null, only CompleteImmediately is emitted
     * and `state` stays Intro. With a screen, `state` becomes Content before ResumeAtScreen is
     * emitted.
     */
    fun onIntroCompleted(resumeScreen: SubscriptionScreen?) {
        if (paywallAlreadySkipped) {
            if (resumeScreen == null) {
                viewModelScope.launch {
                    // nothing to resume from; complete onboarding immediately
                    _events.emit(Event.CompleteImmediately)
                }
            } else {
                _state.value = OnboardingState.Content
                viewModelScope.launch {
                    _events.emit(Event.ResumeAtScreen(resumeScreen))
                }
            }
        } else {
            _state.value = if (steps.isNotEmpty()) OnboardingState.Content else OnboardingState.Complete
        }
    }
    
    fun onFinishOnboarding() {
        _state.value = OnboardingState.Complete
    }
    
    enum class OnboardingState {
        Intro,
        Content,
        Complete
    }
    
    class Factory(
        private val notificationStatusProvider: NotificationStatusProvider,
        private val notificationsAlreadyPresented: Boolean,
        private val paywallAlreadySkipped: Boolean,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // `isAssignableFrom` also accepts a request for a supertype of OnboardingViewModel.
            // Any other class throws.
            if (modelClass.isAssignableFrom(OnboardingViewModel::class.java)) {
                return OnboardingViewModel(
                    notificationStatusProvider,
                    notificationsAlreadyPresented,
                    paywallAlreadySkipped,
                ) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
    
    sealed interface Event {
        data object Close : Event
        data class ResumeAtScreen(val screen: SubscriptionScreen) : Event
        data object CompleteImmediately : Event
    }
}
