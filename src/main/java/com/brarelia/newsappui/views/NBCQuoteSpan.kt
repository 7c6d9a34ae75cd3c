/*
 * Draws a block quote over every line it covers: the background call fills each line's full width,
 * and the leading margin indents the text by stripeWidth plus gap and paints the stripe inside
 * that margin. Both drawing methods borrow the layout's Paint and restore the fields they change.
 */
package com.brarelia.newsappui.views

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import android.text.style.LineBackgroundSpan

/**
 * Block quote: a background behind the quoted lines and a stripe of stripeWidth at their leading
 * edge, with gap between the stripe and the text.
 */
class NBCQuoteSpan(private val backgroundColor: Int,
                   private val stripeColor: Int,
                   private val stripeWidth: Float,
                   private val gap: Float) : LeadingMarginSpan, LineBackgroundSpan {

    /**
     * The sum is truncated to whole pixels, for example 4.5 + 8 gives 12, and it is the same for
     * first and later lines.
     */
    override fun getLeadingMargin(first: Boolean): Int = (stripeWidth + gap).toInt()

    override fun drawLeadingMargin(c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
                                   text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?) {
        // The Paint is shared with text drawing, so style and color are saved and put back
        // afterwards.
        val style = p.style
        val color = p.color
        p.style = Paint.Style.FILL
        p.color = stripeColor
        // dir is the paragraph direction, so the stripe extends stripeWidth from x into the margin
        // on either side.
        c.drawRect(x.toFloat(), top.toFloat(), x + dir * stripeWidth, bottom.toFloat(), p)
        p.style = style
        p.color = color
    }

    override fun drawBackground(c: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
                                text: CharSequence, start: Int, end: Int, lnum: Int) {
        val color = p.color
        // Only the color is set, so the background uses whatever style the paint already has.
        p.color = backgroundColor
        c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), p)
        p.color = color
    }
}
