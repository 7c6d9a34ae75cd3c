/*
 * Defines the app's light and dark Material 3 color schemes from the brand color tokens in
 * Color.kt, and NewsTheme chooses between them. Both set the same roles to the same tokens except
 * for background and onBackground. Any role not named here keeps the library default for that scheme.
 */
package com.cylara.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

object BrandedColors {

    /**
     * Primary roles use the dark navy Blue70 and secondary roles the brighter Blue40, both with
     * white content. Red30 serves as both tertiary and error.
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
     * Matches the light palette role for role except background, which is black, and onBackground,
     * which is white. The surface roles keep their light values.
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
