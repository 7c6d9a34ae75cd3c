/*
 * Paints a shadow behind the content by building an outline from the draw size, blurring it if
 * needed, then shifting it by the offset.
 */
package com.cylara.composables.subscriptions.components

import android.graphics.BlurMaskFilter
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.nativePaint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset

/**
 * Draws a blurred, offset copy of [shape] behind the content, grown by [spread].
 */
fun Modifier.dropShadow(
    shape: Shape,
    color: Color,
    blur: Dp,
    offset: DpOffset,
    spread: Dp,
) = drawBehind {
    // Spread is added once to each size and the outline starts at the origin, so a 100×40 px box
    // with 4 px spread gets a 104×44 outline that grows right and down only.
    val width = size.width + spread.toPx()
    val height = size.height + spread.toPx()
    val outline = shape.createOutline(Size(width, height), layoutDirection, this)
    val paint = Paint().apply {
        this.color = color
    }
    // BlurMaskFilter needs a positive radius, so a zero blur leaves a hard edge.
    if (blur.toPx() > 0) {
        paint.nativePaint.apply {
            maskFilter = (BlurMaskFilter(blur.toPx(), BlurMaskFilter.Blur.NORMAL))
        }
    }

    // Save and restore keep the translation from moving anything drawn later in this scope.
    drawIntoCanvas { canvas ->
        canvas.save()
        canvas.translate(offset.x.toPx(), offset.y.toPx())
        canvas.drawOutline(outline, paint)
        canvas.restore()
    }
}
