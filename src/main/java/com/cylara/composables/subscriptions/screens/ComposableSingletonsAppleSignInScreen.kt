/*
 * Holds one composable lambda that draws AppleSignInContent across the full width, passing a
 * lambda that always returns true and an empty lambda.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ComposableSingletonsAppleSignInScreen {
    val lambda: @Composable () -> Unit = {
        AppleSignInContent({ true }, {}, Modifier.fillMaxWidth())
    }
}
