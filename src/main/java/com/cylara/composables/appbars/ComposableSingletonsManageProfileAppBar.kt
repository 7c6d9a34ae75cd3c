/*
 * Holds two cached composable lambdas in the shape of navigation route content, taking an animated
 * content scope, a back stack entry, a composer and an int, and drawing nothing.
 */
package com.cylara.composables.appbars

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavBackStackEntry

object ComposableSingletonsManageProfileAppBar {
    private val firstEmptyRouteLambda = composableLambdaInstance(
        key = -427037918,
        tracked = false,
        block = { _: AnimatedContentScope, _: NavBackStackEntry, _: Composer, _: Int -> })

    /**
     * Has the same shape and empty body as the first lambda and differs only by its key.
     */
    private val secondEmptyRouteLambda = composableLambdaInstance(
        key = 1813227339,
        tracked = false,
        block = { _: AnimatedContentScope, _: NavBackStackEntry, _: Composer, _: Int -> })
}
