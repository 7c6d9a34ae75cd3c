/*
 * Holds two cached composable lambdas for the subscription onboarding app bar. One centers the
 * subscription logo image inside a column. The other draws the default close icon with a content
 * description for accessibility.
 */
package com.cylara.composables.appbars

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.cylara.composables.logos.SubscriptionLogo

object ComposableSingletonsSubscriptionOnboardingAppBar {
    private val logoLambda = composableLambdaInstance(
        key = 459525825,
        tracked = false,
        block = @Composable {
            // The column only centers its single child on both axes, and with a bare Modifier it
            // takes the size of the image.
            Column(
                Modifier,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    SubscriptionLogo,
                    contentDescription = "Subscription Logo",
                    modifier = Modifier
                        .widthIn(max = 219.dp),
                    contentScale = ContentScale.Fit
                )
            }
        })

    private val closeIconLambda = composableLambdaInstance(
        key = -1978505906,
        tracked = false,
        block = @Composable {
            // The content description lets accessibility services announce the icon as Close.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Close",
            )
        })
}
