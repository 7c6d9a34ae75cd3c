/*
 * Snackbar content whose action label is "Error" or "OK" depending on the error flag, always short
 * and without a dismiss button; the stored callback is not read here.
 */
package com.cylara.composables.subscriptions

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals

open class SnackbarVisualsWithError(
    override val message: String,
    val isError: Boolean,
    val action: (() -> Unit)? = null
) : SnackbarVisuals {
    override val actionLabel: String
        get() = if (isError) "Error" else "OK"
    override val withDismissAction: Boolean
        get() = false
    override val duration: SnackbarDuration
        get() = SnackbarDuration.Short
}
