/*
 * Constraint block that places a composable at the parent's start edge, directly above the
 * reference passed in.
 */
package com.cylara.composables.modules

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class HeroSmallPublisherConstraints(
    private val publisherView: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        with (constrainAs) {
            start.linkTo(parent.start)
            // No margin is given, so this bottom edge touches that reference's top.
            bottom.linkTo(publisherView.top)
        }
    }
}
