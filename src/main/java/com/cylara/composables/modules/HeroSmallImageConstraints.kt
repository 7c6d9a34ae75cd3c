/*
 * Constraint block that aligns a composable's bottom with the given image reference's bottom and
 * its start with the parent's start edge.
 */
package com.cylara.composables.modules

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class HeroSmallImageConstraints(
    private val imageView: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            bottom.linkTo(imageView.bottom)
            start.linkTo(parent.start)
        }
    }
}
