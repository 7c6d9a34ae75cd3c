/*
 * Provides a ConstraintLayout constraint block for a full-width layer. Its top follows a
 * horizontal anchor supplied by the caller, and its bottom meets the given image reference's
 * bottom.
 */
package com.cylara.composables.modules

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

/**
 * Constraints for the gradient, from the gradient guideline down to the bottom of the image.
 */
internal class HeroSmallGradientConstraints(
    private val gradientGuideline: ConstraintLayoutBaseScope.HorizontalAnchor,
    private val imageView: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            linkTo(parent.start, parent.end)
            top.linkTo(gradientGuideline)
            bottom.linkTo(imageView.bottom)
            // With fillToConstraints on both axes, the size comes only from these links, so moving
            // the guideline changes the layer's height.
            width = Dimension.fillToConstraints
            height = Dimension.fillToConstraints
        }
    }
}
