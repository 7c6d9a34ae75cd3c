/*
 * Reacts to a failure in the user session profile flow. It logs the error, marks the field update
 * state as failed with no field and the error attached, and then emits null to the given
 * collector.
 */
package com.cylara.composables.accounts

import com.cylara.composables.accounts.ManageProfileViewModel.FieldUpdate
import com.cylara.composables.accounts.ManageProfileViewModel.UpdateFieldState
import com.cylara.instrumentation.NBCLog
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private suspend fun ManageProfileViewModel.onUserSessionProfileError(
    collector: FlowCollector<Any?>,
    error: Throwable
) {
    NBCLog.e("MANAGE_PROFILE", "Error in getUserSessionProfileAsFlow", error)
    // isUpdating is cleared so the screen does not remain in an updating state after the failure.
    _state.update { state ->
        state.copy(
            updatedField = UpdateFieldState(
                isUpdating = false,
                hasError = true,
                lastUpdated = FieldUpdate.None,
                error = error
            )
        )
    }
    // Downstream collectors receive null in place of a profile.
    collector.emit(null)
}
