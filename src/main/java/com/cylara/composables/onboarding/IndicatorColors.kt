/*
 * Holds a pair of colors, one for the active state and one for the inactive state.
 */
package com.cylara.composables.onboarding

import androidx.compose.ui.graphics.Color

data class IndicatorColors(
    private val active: Color,
    private val inactive: Color,
)
