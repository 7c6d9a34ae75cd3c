package com.cylara.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Material 3 color schemes built once from the ColorPalette constants and held for the lifetime of the
 * process.
 */
object Colors {

    /**
     * Roles not named in this call keep the library's light-theme defaults.
     */
    val lightColorPalette: ColorScheme = lightColorScheme(
        primary = Blue70,
        onPrimary = Color.White,
        primaryContainer = Blue70,
        onPrimaryContainer = Color.White,
        inversePrimary = Color.White,
        secondary = Blue40,
        onSecondary = Color.White,
        secondaryContainer = Blue40,
        onSecondaryContainer = Color.White,
        tertiary = Red30,
        onTertiary = Color.White,
        tertiaryContainer = Red30,
        background = Color.White,
        onBackground = Color.Black,
        surface = Color.White,
        onSurface = Color.Black,
        surfaceVariant = GreyAlpha70,
        onSurfaceVariant = Color.Black,
        surfaceTint = Color.Black,
        inverseSurface = Color.Black,
        inverseOnSurface = Color.White,
        error = Red30,
        onError = Color.White,
        errorContainer = Red30,
        onErrorContainer = Color.White,
        outline = Grey40,
        outlineVariant = Blue40,
        scrim = Color.Black
    )

    /**
     * Roles not named in this call fall back to the library's dark defaults, not to the light
     * values. Apart from background and onBackground, every role listed here has the same value as
     * in the light palette.
     */
    val darkColorPalette: ColorScheme = darkColorScheme(
        primary = Blue70,
        onPrimary = Color.White,
        primaryContainer = Blue70,
        onPrimaryContainer = Color.White,
        inversePrimary = Color.White,
        secondary = Blue40,
        onSecondary = Color.White,
        secondaryContainer = Blue40,
        onSecondaryContainer = Color.White,
        tertiary = Red30,
        onTertiary = Color.White,
        tertiaryContainer = Red30,
        background = Color.Black,
        onBackground = Color.White,
        surface = Color.White,
        onSurface = Color.Black,
        surfaceVariant = GreyAlpha70,
        onSurfaceVariant = Color.Black,
        surfaceTint = Color.Black,
        inverseSurface = Color.Black,
        inverseOnSurface = Color.White,
        error = Red30,
        onError = Color.White,
        errorContainer = Red30,
        onErrorContainer = Color.White,
        outline = Grey40,
        outlineVariant = Blue40,
        scrim = Color.Black
    )
}
