/*
 * Holds three cached composable lambdas for the subscription app bar. One draws the onboarding top
 * bar in its non-scrolling state and fills the available height. The other two take route content
 * arguments and draw nothing.
 */
package com.cylara.composables.appbars

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import com.cylara.composables.OnboardingTopBar

object ComposableSingletonsSubscriptionAppBar {
    /**
     * It is internal rather than private, so other code in this module can pass this lambda as a
     * slot.
     */
    internal val onboardingTopBarLambda = composableLambdaInstance(
        key = -588954097,
        tracked = false,
        block = @Composable {
            OnboardingTopBar(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(top = 10.dp, end = 16.dp)
                ,isScrolling = false)
        })

    private val firstEmptyRouteLambda = composableLambdaInstance(
        key = -319569649,
        tracked = false,
        block = { _: AnimatedContentScope, _: NavBackStackEntry, _: Composer, _: Int -> })

    private val secondEmptyRouteLambda = composableLambdaInstance(
        key = 1692359622,
        tracked = false,
        block = { _: AnimatedContentScope, _: NavBackStackEntry, _: Composer, _: Int -> })
}
