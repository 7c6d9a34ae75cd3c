/*
 * Two SubscriptionColors sets, light and dark, built from palette constants, exposed through a
 * static composition local whose default is the light set. JvmName makes Java callers see these as
 * members of SubscriptionColorsKt.
 */
@file:JvmName("SubscriptionColorsKt")

package com.cylara.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * modalBackground is black at alpha 0x1F, 31 of 255, roughly 12% opacity.
 */
val LightSubscriptionColors = SubscriptionColors(
    background = Color.White,
    onBackground = Color.Black,
    navigationLink = Blue40,
    subscriptionText = Blue40,
    modalBackground = Color(0x1F000000),
    checkboxUnchecked = Color.Black,
    checkboxChecked = Color.White,
    orSeparator = Color.Black,
    inputAccent = Blue40,
    inputError = Red40,
    bestValue = Red40,
    bestValueBackground = Color.White,
    hint = Grey50,
    purchaseCancelled = Red40,
    disclaimerText = Grey50
)

val DarkSubscriptionColors = SubscriptionColors(
    background = Blue70,
    onBackground = Color.White,
    navigationLink = Blue20,
    subscriptionText = Blue20,
    modalBackground = Grey,
    checkboxUnchecked = Color.White,
    checkboxChecked = Color.White,
    orSeparator = Color.White,
    inputAccent = Blue20,
    inputError = Red20,
    bestValue = Red20,
    bestValueBackground = Grey,
    hint = Grey50,
    purchaseCancelled = Red20,
    disclaimerText = Grey50
)
/**
 * Being static, a change to the provided value recomposes the whole provided subtree rather than
 * only the readers.
 */
val LocalSubscriptionColors = staticCompositionLocalOf { LightSubscriptionColors }
