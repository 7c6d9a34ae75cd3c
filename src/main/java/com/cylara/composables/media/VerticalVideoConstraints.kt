/*
 * Supplies a ConstraintLayout constrain block as a function object, so it can be passed wherever
 * such a lambda is expected.
 */
package com.cylara.composables.media

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/** Links the top and end of the constrained item to the sizer reference. */
internal class VerticalVideoConstraints(
    private val sizer: ConstrainedLayoutReference,
    private val adjustedTopPadding: State<Dp>,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(
                anchor = sizer.top,
                margin = adjustedTopPadding.value
            )
            end.linkTo(
                anchor = sizer.end,
                margin = 10.dp,
            )
        }
    }
}
