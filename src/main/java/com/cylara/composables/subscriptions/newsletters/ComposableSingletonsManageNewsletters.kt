/*
 * Keeps three composable lambdas as single shared values: a loading overlay for a dialog window, a
 * snackbar renderer that switches to an error style, and a fixed-title app bar. None holds state
 * of its own; each draws only from what composition or its SnackbarData argument supplies.
 */
package com.cylara.composables.subscriptions.newsletters

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindowProvider
import com.cylara.composables.appbars.ManagePreferencesAppBar
import com.cylara.composables.subscriptions.SnackbarVisualsWithError
import com.cylara.ui.theme.Blue40

internal object ComposableSingletonsManageNewsletters {
    // Dims the hosting dialog window and shows a centered progress indicator
    val loadingDialogLambda: @Composable () -> Unit = @Composable {
        // The cast yields null when this view does not sit inside a dialog window, and the safe
        // calls then skip the dim change while the box is still drawn.
        val dialogWindowProvider = LocalView.current.parent as? DialogWindowProvider
        dialogWindowProvider?.window?.setDimAmount(.66f)
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = Blue40)
        }
    }

    // Snackbar that uses the error styling when the visuals mark it as an error
    val snackbarLambda: @Composable (SnackbarData) -> Unit = @Composable {
        val visuals = it.visuals
        // Only SnackbarVisualsWithError with isError true gets the padded red style; any other
        // visuals, including that type with isError false, fall to the plain Snackbar showing the
        // message alone, with no action button.
        if (visuals is SnackbarVisualsWithError && visuals.isError) Snackbar(
            modifier = Modifier.padding(12.dp),
            action = if (visuals.action != null) {
                @Composable {
                    TextButton(
                        onClick = { 
                            it.dismiss()
                            visuals.action?.invoke()
                        },
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = Color(0xFFD0021B)
                        )
                    ) {
                        Text(visuals.actionLabel)
                    }
                }
            } else null,
            actionOnNewLine = true,
            containerColor = Color(0xFFFAE5E8),
            contentColor = Color(0xFFD0021B),
            actionContentColor = Color.White
        ) {
            Text(visuals.message)
        }
        else Snackbar { Text(visuals.message) }
    }

    // Full-width app bar with a no-op click handler
    val appBarLambda: @Composable () -> Unit = @Composable {
        ManagePreferencesAppBar("Manage Newsletters", {}, Modifier.fillMaxWidth())
    }
}
