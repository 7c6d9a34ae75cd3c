/*
 * Describes a long-lived, dismissible snackbar with a "Back" action label, handing the message and
 * a RequestPasscodeBackAction to the base visuals.
 */
package com.cylara.composables.subscriptions

import androidx.compose.material3.SnackbarDuration

internal class RequestPasscodeVisuals(message: String, onBack: RequestPasscodeBackAction) :
    SnackbarVisualsWithError(message, true, onBack) {
    override val actionLabel: String = "Back"
    override val withDismissAction: Boolean = true
    override val duration: SnackbarDuration = SnackbarDuration.Long
}
