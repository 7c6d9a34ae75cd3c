/*
 * Holds one private composable lambda that shows PurchaseCancelledScreenContent centred in a
 * full-size Box. The Subscription it shows is built inline with an empty offerDetails list, and
 * onContinue is an empty action.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.cylara.subscriptions.models.Subscription

object ComposableSingletonsPurchaseCancelledScreen {
    private val lambda: @Composable () -> Unit = {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // align(Center) overrides the Box's TopStart default, and because the content fills
            // the width, only the vertical centring is visible. title and name hold the same
            // string, so the text matches whichever one the content shows.
            PurchaseCancelledScreenContent(
                onContinue = {},
                subscription = Subscription(
                    id = "id",
                    title = "NBC News Annual Subscription",
                    name = "NBC News Annual Subscription",
                    description = "description",
                    offerDetails = listOf()
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center),
            )
        }
    }
}
