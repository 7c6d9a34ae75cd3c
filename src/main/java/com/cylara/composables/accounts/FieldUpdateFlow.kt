/*
 * Collects a flow of field update results inside the view model. Each emitted result goes through
 * a FieldUpdateCollector bound to this view model, log message, field and state builder.
 */
package com.cylara.composables.accounts

import com.cylara.composables.accounts.ManageProfileViewModel.FieldUpdate
import com.cylara.composables.accounts.ManageProfileViewModel.UpdateFieldState
import kotlinx.coroutines.flow.Flow

private suspend fun ManageProfileViewModel.collectFieldUpdate(
    flow: Flow<Result<Boolean>>,
    logMessage: String,
    emitEvent: Boolean,
    field: FieldUpdate,
    updateState: (success: Boolean, error: Throwable?) -> UpdateFieldState
) {
    // Suspends until the flow completes, and any exception the flow throws propagates to the
    // caller.
    flow.collect(
        FieldUpdateCollector(
            logMessage = logMessage,
            emitEvent = emitEvent,
            viewModel = this,
            field = field,
            updateState = updateState
        )
    )
}
