/*
 * Wraps content in MaterialTheme. One overload chooses the dark or light branded palette,
 * following the system dark mode setting unless the caller passes darkTheme. The other overload
 * applies whatever ColorScheme the caller supplies.
 */
package com.cylara.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun NewsTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) BrandedColors.darkColorPalette else BrandedColors.lightColorPalette,
        content = content
    )
}

@Composable
fun NewsTheme(colorScheme: ColorScheme, content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}
