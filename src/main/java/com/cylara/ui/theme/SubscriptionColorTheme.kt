package com.cylara.ui.theme

import androidx.compose.runtime.Composable

object SubscriptionColorTheme {
    @Composable
    fun getColor(): SubscriptionColors {
        // This must be called during composition. It returns the nearest provided value, or
        // LightSubscriptionColors when no provider exists above the caller.
        return LocalSubscriptionColors.current
    }
}
