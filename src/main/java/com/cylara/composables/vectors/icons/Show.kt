/*
 * Builds on first read, and caches, a 17 by 14 filled icon from three closed subpaths: a rounded
 * rectangle with a triangle inside it, and a narrow rounded bar below. The even-odd rule turns the
 * triangle into a hole, since any point in it lies inside both the rectangle and the triangle.
 */
package com.cylara.composables.vectors.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Null until Show is first read; holds the built instance after that.
 */
private var cachedShow: ImageVector? = null

public val Show: ImageVector
    get() {
        val image = cachedShow
        if (image != null) {
            return image
        }

        val newImage = ImageVector.Builder(
            name = "Show",
            defaultWidth = 17.dp,
            defaultHeight = 14.dp,
            viewportWidth = 17f,
            viewportHeight = 14f
        ).apply {
            path(
                fill = SolidColor(Color(0xFF3061ff)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.EvenOdd
            ) {
                // The rectangle spans x 0.667 to 16.667 and y 0 to 10.667, with corners of radius
                // about 0.667.
                moveTo(0.667f, 0.667f)
                curveTo(0.667f, 0.298f, 0.965f, 0f, 1.333f, 0f)
                horizontalLineTo(16f)
                curveTo(16.368f, 0f, 16.667f, 0.298f, 16.667f, 0.667f)
                verticalLineTo(10f)
                curveTo(16.667f, 10.368f, 16.368f, 10.667f, 16f, 10.667f)
                horizontalLineTo(1.333f)
                curveTo(0.965f, 10.667f, 0.667f, 10.368f, 0.667f, 10f)
                verticalLineTo(0.667f)
                close()
                // The triangle has its vertical side at x 6.667, from y 2.666 to 8, and its tip at
                // (12, 5.365), wholly inside the rectangle.
                moveTo(6.667f, 2.666f)
                verticalLineTo(8f)
                lineTo(12f, 5.365f)
                lineTo(6.667f, 2.666f)
                close()
                // The bar runs from x 4 to 13.333 and y 12 to 13.334, with corners of radius about
                // 0.333. It lies below the rectangle's bottom at 10.667, so it stays filled.
                moveTo(4.333f, 12f)
                curveTo(4.149f, 12f, 4f, 12.149f, 4f, 12.334f)
                verticalLineTo(13f)
                curveTo(4f, 13.184f, 4.149f, 13.334f, 4.333f, 13.334f)
                horizontalLineTo(13f)
                curveTo(13.184f, 13.334f, 13.333f, 13.184f, 13.333f, 13f)
                verticalLineTo(12.334f)
                curveTo(13.333f, 12.149f, 13.184f, 12f, 13f, 12f)
                horizontalLineTo(4.333f)
                close()
            }
        }
            .build()

        cachedShow = newImage
        return newImage
    }
