/*
 * Brand color tokens as Compose colors in ARGB hex, where the first byte is alpha. The tokens that
 * other files use, such as the palettes in BrandedColors, are declared in ColorPalette.kt.
 */
package com.cylara.ui.theme

import androidx.compose.ui.graphics.Color

private val Neutral10 = Color(0xFFF2F2F2)

//Base Colors (Main)
private val Grey30 = Color(0xFFEBEBEB)
private val Grey70 = Color(0xFF2A2A2A)

/**
 * An alpha of 0xCC (204 of 255) makes this black about 80 percent opaque.
 */
private val Black80 = Color(0xCC000000)

private val Blue10 = Color(0xFFDBEBFF)
private val Blue50 = Color(0xFF2051D1)
private val Blue60 = Color(0xFF1B4698)


private val Red10 = Color(0xFFFFB4B4)
private val Red60 = Color(0xFFAE0E0E)
private val Red70 = Color(0xFF911010)
