/*
 * Describes a long-lived, dismissible snackbar with a "Sign In" action label, handing the message
 * and the callback to the base visuals.
 */
package com.cylara.composables.subscriptions

import androidx.compose.material3.SnackbarDuration

private class HandleCreateAccountErrorVisuals(message: String, onAction: () -> Unit) :
    SnackbarVisualsWithError(message, true, onAction) {
    override val actionLabel: String = "Sign In"
    override val withDismissAction: Boolean = true
    override val duration: SnackbarDuration = SnackbarDuration.Long
}
