/*
 * Groups three composable lambdas for the location step: a black close icon for use in a slot, and
 * two renderings of SubscriptionScreen.LocationScreen through ScreenPreview, one of them with
 * darkMode on.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.cylara.composables.subscriptions.ScreenPreview
import com.cylara.composables.subscriptions.SubscriptionScreen

object ComposableSingletonsLocationScreen {
    /**
     * The contentDescription gives accessibility services the label Close, and the fixed black
     * tint ignores the current theme's content colour.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = Color.Black
        )
    }

    /**
     * Only screen is passed, so darkMode and every other ScreenPreview parameter take their
     * defaults.
     */
    private val locationPreview: @Composable () -> Unit = {
        ScreenPreview(screen = SubscriptionScreen.LocationScreen)
    }

    /**
     * The same screen with darkMode set to true, so both states can be compared side by side.
     */
    private val locationPreviewWithFlag: @Composable () -> Unit = {
        ScreenPreview(screen = SubscriptionScreen.LocationScreen, darkMode = true)
    }
}
