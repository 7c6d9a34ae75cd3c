/*
 * Constraint block that spans a composable from the image reference's start to the parent's end,
 * placed directly above the eyebrow reference.
 */
package com.cylara.composables.modules

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class HeroSmallEyebrowConstraints(
    private val imageView: ConstrainedLayoutReference,
    private val eyebrowView: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        with (constrainAs) {
            linkTo(imageView.start, parent.end)
            bottom.linkTo(eyebrowView.top)
            // The width equals that span instead of wrapping the content, so the text stays within
            // the image's start edge.
            width = Dimension.fillToConstraints
        }
    }
}
