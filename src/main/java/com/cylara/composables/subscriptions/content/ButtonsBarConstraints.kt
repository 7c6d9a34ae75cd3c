/*
 * Pins a constrained element to the parent's bottom edge and centers it horizontally between the
 * parent's start and end.
 */
package com.cylara.composables.subscriptions.content

import androidx.constraintlayout.compose.ConstrainScope

internal object ButtonsBarConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.bottom.linkTo(scope.parent.bottom)
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
    }
}
