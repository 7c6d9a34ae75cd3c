/*
 * Builds a two-ring icon on first read and keeps it for every later read. The getter checks the
 * private cache. Only when the cache is empty does it build two stroked, unfilled circles sharing
 * the centre (8.5, 9.166), store the result and return it.
 */
package com.cylara.composables.vectors.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Null until Briefing is first read; after that it holds the instance that later reads return.
 */
private var cachedBriefing: ImageVector? = null

public val Briefing: ImageVector
    get() {
        val image = cachedBriefing
        if (image != null) {
            return image
        }

        // Default size in dp equals the viewport, so one path unit maps to one dp at default size.
        val newImage = ImageVector.Builder(
            name = "Briefing",
            defaultWidth = 17.dp,
            defaultHeight = 18.dp,
            viewportWidth = 17f,
            viewportHeight = 18f
        ).apply {
            path(
                fill = null,
                fillAlpha = 1f,
                stroke = SolidColor(Color(0xFF3061ff)),
                strokeAlpha = 1f,
                strokeLineWidth = 2f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // A full circle is drawn as two half arcs, because a single arc whose end equals
                // its start draws nothing. It starts at the left edge (2, 9.166), arcs 13 units
                // right to (15, 9.166), then 13 back. With width 2 the stroke spans x 1 to 16 and
                // y 1.666 to 16.666, inside the 17 by 18 viewport.
                moveTo(8.5f, 9.166f)
                moveToRelative(-6.5f, 0f)
                arcToRelative(6.5f, 6.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, 13f, 0f)
                arcToRelative(
                    6.5f,
                    6.5f,
                    0f,
                    isMoreThanHalf = true,
                    isPositiveArc = true,
                    -13f,
                    0f
                )
            }
            path(
                fill = null,
                fillAlpha = 1f,
                stroke = SolidColor(Color(0xFF3061ff)),
                strokeAlpha = 1f,
                strokeLineWidth = 2f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // The same two-half-arc circle with radius 2.5 has edges at x 6 and 11, and its
                // 2-wide stroke leaves an open centre of radius 1.5.
                moveTo(8.5f, 9.166f)
                moveToRelative(-2.5f, 0f)
                arcToRelative(2.5f, 2.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, 5f, 0f)
                arcToRelative(
                    2.5f,
                    2.5f,
                    0f,
                    isMoreThanHalf = true,
                    isPositiveArc = true,
                    -5f,
                    0f
                )
            }
        }.build()
        cachedBriefing = newImage
        return newImage
    }
