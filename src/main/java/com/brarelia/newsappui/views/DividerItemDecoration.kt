/*
 * Draws a divider drawable as a full-width strip below each visible child of a RecyclerView.
 */
package com.brarelia.newsappui.views

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView

class DividerItemDecoration : RecyclerView.ItemDecoration() {

    private var divider: Drawable? = null
    private var dividerHeight: Int = 0

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent == null || divider == null) {
            return
        }

        val numViews = parent.childCount
        for (i in 0..numViews - 1) {
            val view = parent.getChildAt(i)
            // The strip spans from the child's bottom edge down by dividerHeight pixels, so a
            // child ending at 300 with a height of 2 gets bounds from 300 to 302.
            val top = view.bottom
            val bottom = top + dividerHeight
            divider!!.bounds = Rect(0, top, parent.width, bottom)
            divider!!.draw(c)
        }
    }
}
