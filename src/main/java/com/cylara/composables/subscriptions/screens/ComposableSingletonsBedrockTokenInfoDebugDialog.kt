/*
 * Holds one composable lambda with a RowScope receiver that shows the text OK, so it can only be
 * invoked inside a Row-like layout.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsBedrockTokenInfoDebugDialog {
    val lambda: @Composable RowScope.() -> Unit = {
        Text("OK")
    }
}
