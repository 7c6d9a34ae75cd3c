/*
 * Emits the confirmation event that matches the route chosen for an email change.
 */
package com.cylara.composables.accounts

import com.cylara.composables.accounts.ManageProfileViewModel.Event

private suspend fun ManageProfileViewModel.emitUpdateEmailEvent(route: UpdateEmailRoute, email: String) {
    when (route) {
        UpdateEmailRoute.EMAIL -> {
            // The passcode request runs before the event is emitted, and only on this route.
            requestPasscode()
            _events.emit(Event.ConfirmWithEmail(email))
        }
        // The password route emits straight away with no passcode request.
        UpdateEmailRoute.PASSWORD -> _events.emit(Event.ConfirmWithPassword(email))
    }
}
