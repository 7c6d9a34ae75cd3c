/*
 * Error snackbar for passcode problems, shown long with a dismiss button and a Back action that
 * navigates the view model back.
 */
package com.cylara.composables.subscriptions

import androidx.compose.material3.SnackbarDuration

class PasscodeSnackbarVisuals(message: String, navigateBack: PasscodeNavigateBack) :
    SnackbarVisualsWithError(message, isError = true, action = navigateBack) {
    override val actionLabel: String = "Back"
    override val withDismissAction: Boolean = true
    override val duration = SnackbarDuration.Long
}
