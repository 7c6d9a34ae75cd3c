/*
 * This stateless constraint block pins a composable to the parent's top edge and centres it
 * horizontally at its own width.
 */
package com.cylara.composables.accounts

import androidx.constraintlayout.compose.ConstrainScope

internal object ConstrainTopToParent : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
