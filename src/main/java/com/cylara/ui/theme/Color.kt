/*
 * Brand color tokens as Compose colors in ARGB hex, where the first byte is alpha. Only the tokens
 * that are not private can be used by other files, such as the palettes in BrandedColors.
 */
package com.cylara.ui.theme

import androidx.compose.ui.graphics.Color

private val Neutral10 = Color(0xFFF2F2F2)

//Base Colors (Main)
private val Grey20 = Color(0xFFF2F2F2)
private val Grey30 = Color(0xFFEBEBEB)
val Grey40 = Color(0xFFCCCCCC)
private val Grey50 = Color(0xFF999999)
private val Grey60 = Color(0xFF555555)
private val Grey70 = Color(0xFF2A2A2A)

/**
 * An alpha of 0xB3 (179 of 255) makes this about 70 percent opaque.
 */
val GreyAlpha70 = Color(0xB3E2E2E2)
/**
 * An alpha of 0xCC (204 of 255) makes this black about 80 percent opaque.
 */
private val Black80 = Color(0xCC000000)

private val Blue10 = Color(0xFFDBEBFF)
private val Blue20 = Color(0xFF82AEFF)
private val Blue30 = Color(0xFF5081FF)
val Blue40 = Color(0xFF3061FF)
private val Blue50 = Color(0xFF2051D1)
private val Blue60 = Color(0xFF1B4698)
val Blue70 = Color(0xFF102039)


private val Red10 = Color(0xFFFFB4B4)
private val Red20 = Color(0xFFFD7357)
val Red30 = Color(0xFFFA3A3A)
private val Red40 = Color(0xFFE91717)
val Red50 = Color(0xFFCB1111)
private val Red60 = Color(0xFFAE0E0E)
private val Red70 = Color(0xFF911010)
