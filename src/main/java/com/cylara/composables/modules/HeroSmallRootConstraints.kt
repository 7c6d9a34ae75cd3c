/*
 * Stateless constraint block that pins a composable to the parent's top and centers it
 * horizontally between the parent's edges.
 */
package com.cylara.composables.modules

import androidx.constraintlayout.compose.ConstrainScope

internal object HeroSmallRootConstraints : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        with (constrainAs) {
            top.linkTo(parent.top)
            linkTo(parent.start, parent.end)
        }
    }
}
