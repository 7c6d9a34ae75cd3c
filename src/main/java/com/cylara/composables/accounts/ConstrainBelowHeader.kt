/*
 * This constraint block puts a composable 10 dp under the given header reference and stretches it
 * across the parent's width.
 */
package com.cylara.composables.accounts

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class ConstrainBelowHeader(private val header: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(header.bottom, margin = 10.dp)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
        // Without fillToConstraints the composable would keep its own width and only be centred
        // between the two edges.
        constrainAs.width = Dimension.fillToConstraints
    }
}
