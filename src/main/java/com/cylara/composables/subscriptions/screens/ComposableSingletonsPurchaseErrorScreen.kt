/*
 * Holds one private composable lambda that shows PurchaseErrorScreenContent in a full-size Box,
 * for the SubscriptionError that SubscriptionError.from builds from the integer 5.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.cylara.composables.subscriptions.SubscriptionError

object ComposableSingletonsPurchaseErrorScreen {
    /**
     * Which error case is drawn depends entirely on how SubscriptionError.from maps its argument,
     * so changing the integer changes the screen shown.
     */
    private val lambda: @Composable () -> Unit = {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // All close taps are ignored, and the content is centred over the Box's TopStart
            // default.
            PurchaseErrorScreenContent(
                onClose = {},
                error = SubscriptionError.from(5),
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center),
            )
        }
    }
}
