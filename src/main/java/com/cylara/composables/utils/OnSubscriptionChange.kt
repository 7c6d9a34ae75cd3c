package com.cylara.composables.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Runs onChange in the view model's scope each time the user's subscription status changes
 * (not for the status it has when this is called).
 */
fun ViewModel.onSubscriptionChange(repository: BedrockRepository, onChange: () -> Unit) {
    viewModelScope.launch {
        repository.subscribedState.drop(1).collect { onChange() }
    }
}
