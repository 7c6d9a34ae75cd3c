/*
 * Holds one composable lambda that draws a paywall page. It is a white full-size column with a 48
 * dp header bar holding the BrareLiaLogo image, followed by PaywallScreenContent. That content
 * gets a fixed view state that is neither loading nor registered, the US country code, and the
 * subscription map and info from PreviewData. Every callback is empty, and onSkip is null.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.cylara.composables.PreviewData
import com.cylara.composables.logos.BrareLiaLogo
import com.cylara.composables.subscriptions.SubscriptionViewModel

object ComposableSingletonsPaywallScreen {
    val lambda: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The fixed 48 dp height and Center alignment keep the logo centred both ways in the
            // bar, whatever the image's own proportions.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                contentAlignment = Alignment.Center,
            ) {
                // widthIn caps the logo at 168 dp, and ContentScale.Fit scales it down without
                // cropping. Inside the 48 dp bar, it shrinks to whichever limit it reaches first
                // while keeping its aspect ratio.
                Image(
                    imageVector = BrareLiaLogo,
                    contentDescription = "NBC News Logo",
                    modifier = Modifier.widthIn(max = 168.dp),
                    contentScale = ContentScale.Fit,
                )
            }

            // A Column measures this child after the header, so fillMaxSize takes only the height
            // left below the 48 dp bar. onSubscriptionClicked receives three arguments, and this
            // lambda ignores all of them.
            PaywallScreenContent(
                state = SubscriptionViewModel.ViewState(
                    isLoading = false,
                    isRegistered = false,
                    email = "viewer@sample.example",
                ),
                countryCode = "US",
                subscriptions = PreviewData.subscriptionMap,
                subscriptionInfo = PreviewData.subscriptionInfo,
                onSubscriptionClicked = { _, _, _ -> },
                onSignIn = {},
                onRestorePurchase = {},
                onSkip = null,
                onPageClickAnalytics = {},
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
