/*
 * Fixed ARGB color constants, written as 0xAARRGGBB, from which Colors and the subscription
 * palettes build their themes; private entries are visible only within this file.
 */
package com.cylara.ui.theme

import androidx.compose.ui.graphics.Color

private val Neutral10 = Color(0xFFF2F2F2)
val Grey20 = Color(0xFFF2F2F2)
private val Grey30 = Color(0xFFEBEBEB)
val Grey40 = Color(0xFFCCCCCC)
val Grey50 = Color(0xFF999999)
val Grey60 = Color(0xFF555555)
private val Grey70 = Color(0xFF2A2A2A)
/**
 * Alpha 0xB3 is 179 of 255, about 70% opacity over whatever lies beneath.
 */
val GreyAlpha70 = Color(0xB3E2E2E2)
private val Black80 = Color(0xCC000000)
private val Blue10 = Color(0xFFDBEBFF)
val Blue20 = Color(0xFF82AEFF)
val Blue30 = Color(0xFF5081FF)
val Blue40 = Color(0xFF3061FF)
private val Blue50 = Color(0xFF2051D1)
private val Blue60 = Color(0xFF1B4698)
val Blue70 = Color(0xFF102039)
private val Red10 = Color(0xFFFFB4B4)
val Red20 = Color(0xFFFD6F6F)
val Red30 = Color(0xFFFA3A3A)
val Red40 = Color(0xFFE91717)
val Red50 = Color(0xFFCB1111)
private val Red60 = Color(0xFFAE0E0E)
private val Red70 = Color(0xFF911010)
val Grey = Color(0xFF303B4F)
