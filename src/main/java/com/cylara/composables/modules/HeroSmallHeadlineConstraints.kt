/*
 * Constraint block that stretches a composable across the parent and sets it above the given
 * reference with a vertical margin. It hides the composable when the content item has no publisher
 * text.
 */
package com.cylara.composables.modules

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.Visibility

import com.cylara.model.structures.ContentItem

internal class HeroSmallHeadlineConstraints(
    private val headlineView: ConstrainedLayoutReference,
    private val heroVerticalMargin: Dp,
    private val item: ContentItem
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        with (constrainAs) {
            linkTo(parent.start, parent.end)
            bottom.linkTo(headlineView.top, margin = heroVerticalMargin)
            width = Dimension.matchParent
            // A null publisher, null text and empty text all give Gone, which removes the element
            // from layout space instead of merely hiding it.
            visibility = if (item.publisher?.text.isNullOrEmpty()) {
                Visibility.Gone
            } else {
                Visibility.Visible
            }
        }
    }
}
