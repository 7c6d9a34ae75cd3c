/*
 * Holds one composable lambda that draws a registration page: a white column inside a full-size
 * Box. The column is topped by a 72 dp bar holding the BrareLiaLogo image, followed by
 * RegisterContent with subscription info from PreviewData. onSkip is null, and onLegalLinkClick
 * always returns false.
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

object ComposableSingletonsRegisterScreen {
    /**
     * The outer Box holds a single full-size child, so its TopStart alignment just places the
     * Column at the origin.
     */
    val lambda: @Composable () -> Unit = {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Both children fill the width, so CenterHorizontally moves nothing visible. It only
            // takes effect if either child is made narrower than the column.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // At 72 dp this bar is taller than the paywall's 48 dp header, which leaves the
                // logo more height to grow into.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // widthIn caps the width at 220 dp, and ContentScale.Fit keeps the aspect
                    // ratio. The logo therefore scales down to whichever limit, 220 dp wide or 72
                    // dp high, it meets first.
                    Image(
                        imageVector = BrareLiaLogo,
                        contentDescription = "NBC News Logo",
                        modifier = Modifier.widthIn(max = 220.dp),
                        contentScale = ContentScale.Fit,
                    )
                }

                // Every sign-in and sign-up action is a no-op.
                RegisterContent(
                    subscriptionInfo = PreviewData.subscriptionInfo,
                    onSignIn = {},
                    onContinueWithEmail = {},
                    onSignInWithApple = {},
                    onSignInWithGoogle = {},
                    onSkip = null,
                    onLegalLinkClick = { false },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
