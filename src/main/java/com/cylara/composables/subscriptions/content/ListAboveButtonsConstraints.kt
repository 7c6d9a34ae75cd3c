/*
 * Constrains a list to fill the parent's full width, from the parent's top down to the top of a
 * given buttons element.
 */
package com.cylara.composables.subscriptions.content

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class ListAboveButtonsConstraints(private val buttonsRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        // Linking the bottom to the buttons' top makes the list end where the buttons begin.
        scope.bottom.linkTo(buttonsRef.top)
        // fillToConstraints sizes the list by the links above rather than by its content.
        scope.width = Dimension.fillToConstraints
        scope.height = Dimension.fillToConstraints
    }
}
