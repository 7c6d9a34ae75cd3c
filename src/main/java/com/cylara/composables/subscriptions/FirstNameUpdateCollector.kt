/*
 * Turns each first-name update result into view-model effects: a failure or a false success
 * reports an error and emits NameUpdateFailure, while a true success emits NameUpdateSuccess.
 */
package com.cylara.composables.subscriptions

import kotlinx.coroutines.flow.FlowCollector

internal class FirstNameUpdateCollector(
    private val viewModel: SubscriptionViewModel
) : FlowCollector<Result<Boolean>> {
    override suspend fun emit(value: Result<Boolean>) {
            value.onSuccess {
                if (!it) {
                    viewModel.handleError(null, "Failed to update first name")
                    viewModel.emitEvent(SubscriptionViewModel.Event.NameUpdateFailure)
                    return
                } else viewModel.emitEvent(SubscriptionViewModel.Event.NameUpdateSuccess)
        }
            // onFailure acts only on failed results, so each emission reports through one branch.
            value.onFailure { exception ->
                viewModel.handleError(exception as Exception)
                viewModel.emitEvent(SubscriptionViewModel.Event.NameUpdateFailure)
            }
        }

}
