package com.cylara.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/**
 * Theme of the sign-in, account and subscription screens: the light branded Material palette with
 * the light subscription colors provided to SubscriptionColorTheme.
 */
@Composable
fun SubscriptionTheme(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalSubscriptionColors provides LightSubscriptionColors) {
        NewsTheme(darkTheme = false, content = content)
    }
}
