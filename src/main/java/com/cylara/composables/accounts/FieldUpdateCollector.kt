/*
 * Handles each result of a profile field update. It logs the outcome and, when emitEvent is set,
 * emits an UpdateComplete event for the field. It then stores the UpdateFieldState built by
 * updateState in the view model's state.
 */
package com.cylara.composables.accounts

import com.cylara.composables.accounts.ManageProfileViewModel.Event
import com.cylara.composables.accounts.ManageProfileViewModel.FieldUpdate
import com.cylara.composables.accounts.ManageProfileViewModel.UpdateFieldState
import com.cylara.instrumentation.NBCLog
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class FieldUpdateCollector(
    private val logMessage: String,
    private val emitEvent: Boolean,
    private val viewModel: ManageProfileViewModel,
    private val field: FieldUpdate,
    private val updateState: (success: Boolean, error: Throwable?) -> UpdateFieldState
) : FlowCollector<Result<Boolean>> {

    override suspend fun emit(value: Result<Boolean>) {
        // A failed result and a null success value both count as false; for example, a failure
        // logs false and hands its exception to updateState.
        val success = value.getOrNull() ?: false
        val error = value.exceptionOrNull()
        NBCLog.i("MANAGE_PROFILE", "$logMessage -> $success")
        if (emitEvent) {
            // The event goes out before the state changes, so event listeners may still see the
            // old updatedField.
            viewModel._events.emit(Event.UpdateComplete(field))
        }
        // update retries the copy until it applies, so concurrent state changes are not
        // overwritten.
        viewModel._state.update { state ->
            state.copy(updatedField = updateState(success, error))
        }
    }
}
