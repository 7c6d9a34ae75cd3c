/*
 * Groups the fifteen color roles of the subscription screens into one value, so a light or dark
 * set can be provided and swapped as a whole.
 */
package com.cylara.ui.theme

import androidx.compose.ui.graphics.Color

data class SubscriptionColors(
    val background: Color,
    val onBackground: Color,
    val navigationLink: Color,
    val subscriptionText: Color,
    val modalBackground: Color,
    val checkboxUnchecked: Color,
    val checkboxChecked: Color,
    val orSeparator: Color,
    val inputAccent: Color,
    val inputError: Color,
    val bestValue: Color,
    val bestValueBackground: Color,
    val hint: Color,
    val purchaseCancelled: Color,
    val disclaimerText: Color
)
