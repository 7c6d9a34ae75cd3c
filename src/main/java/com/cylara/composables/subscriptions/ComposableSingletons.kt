/*
 * Holds shared composable lambdas used as slot content. The snackbar lambda draws a red-tinted
 * snackbar, with its action on its own line, when the visuals are SnackbarVisualsWithError flagged
 * as an error, and a default snackbar otherwise. The loading lambda centers a progress spinner in
 * the full available space and darkens the backdrop when it is hosted in a dialog window. Keeping
 * them as object properties gives each lambda one fixed instance.
 */
@file:Suppress("ktlint:standard:class-naming")

package com.cylara.composables.subscriptions

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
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
import com.cylara.ui.theme.Blue40

internal object ComposableSingletons {
    /**
     * Only error visuals that carry an action get a button; otherwise the action slot is null and
     * no button is shown.
     */
    val snackbarContent: @Composable (SnackbarData) -> Unit =
        { data ->
            val visuals = data.visuals
            if (visuals is SnackbarVisualsWithError && visuals.isError) {
                // Error
                Snackbar(
                    modifier = Modifier.padding(12.dp),
                    action =
                        visuals
                            .action
                            ?.let {
                                {
                                    // Dismisses the snackbar before invoking the action, so it is
                                    // already closing when the action runs.
                                    TextButton(
                                        onClick = {
                                            data.dismiss()
                                            visuals.action?.invoke()
                                        },
                                        colors =
                                            ButtonDefaults.textButtonColors(
                                                contentColor = Color(0xFFD0021B),
                                            ),
                                    ) {
                                        Text(visuals.actionLabel)
                                    }
                                }
                            },
                    actionOnNewLine = true,
                    containerColor = Color(0xFFFAE5E8),
                    contentColor = Color(0xFFD0021B),
                    actionContentColor = Color.White,
                ) {
                    Text(visuals.message)
                }
            } else {
                // Default
                Snackbar {
                    Text(visuals.message)
                }
            }
        }
    /**
     * The 0.66 dim amount applies only when the view's parent is a DialogWindowProvider. Otherwise
     * the safe cast yields null and the window is left unchanged.
     */
    val loadingContent: @Composable () -> Unit =
        {
            val currentView = LocalView.current
            (currentView.parent as? DialogWindowProvider)?.window?.setDimAmount(0.66f)
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Blue40)
            }
        }
}
