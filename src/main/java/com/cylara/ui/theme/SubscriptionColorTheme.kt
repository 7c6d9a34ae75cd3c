package com.cylara.ui.theme

import androidx.compose.runtime.Composable

object SubscriptionColorTheme {
    // This must be read during composition. It returns the nearest provided value, or
    // LightSubscriptionColors when no provider exists above the caller.
    val color: SubscriptionColors
        @Composable get() = LocalSubscriptionColors.current
}
