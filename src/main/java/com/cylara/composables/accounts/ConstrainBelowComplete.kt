/*
 * This constraint block puts a composable 10 dp under the given reference and stretches it across
 * the parent's width.
 */
package com.cylara.composables.accounts

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class ConstrainBelowComplete(private val complete: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(complete.bottom, margin = 10.dp)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
        // fillToConstraints makes the width run exactly from the parent's start to its end instead
        // of wrapping the content.
        constrainAs.width = Dimension.fillToConstraints
    }
}
