/*
 * This constraint block puts a composable 20 dp under the given subheader reference and stretches
 * it across the parent's width.
 */
package com.cylara.composables.accounts

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class ConstrainBelowSubheader(private val subheader: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(subheader.bottom, margin = 20.dp)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
        // Setting the width to fillToConstraints makes it span the full distance between the start
        // and end links above.
        constrainAs.width = Dimension.fillToConstraints
    }
}
