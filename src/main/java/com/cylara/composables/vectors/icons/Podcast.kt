/*
 * Builds on first read, and caches, a 16 by 14 filled icon made of one closed outline. The outline
 * is a thin arch over the top whose two ends run into rounded blocks at the lower left and lower
 * right. It has no stroke, so only the fill and the outline's shape decide what is drawn.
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
 * Null until Podcast is first read; afterwards it is returned as is.
 */
private var cachedPodcast: ImageVector? = null

public val Podcast: ImageVector
    get() {
        val image = cachedPodcast
        if (image != null) {
            return image
        }

        val newImage = ImageVector.Builder(
            name = "Podcast",
            defaultWidth = 16.dp,
            defaultHeight = 14.dp,
            viewportWidth = 16f,
            viewportHeight = 14f
        ).apply {
            // The stroke is null and its width is 0, so the cap, join and miter settings have no
            // visible effect.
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
                // Starts where the arch's inner edge meets the left block, then runs around the
                // block's top, right side, bottom and left side.
                moveTo(1.631f, 8.45f)
                lineTo(1.859f, 8.361f)
                curveTo(1.94f, 8.33f, 2.025f, 8.313f, 2.112f, 8.313f)
                curveTo(2.153f, 8.313f, 2.194f, 8.317f, 2.234f, 8.324f)
                curveTo(2.3f, 8.01f, 2.579f, 7.774f, 2.913f, 7.774f)
                horizontalLineTo(3.483f)
                curveTo(3.867f, 7.774f, 4.178f, 8.085f, 4.178f, 8.468f)
                // Block corners are rounded with a radius of about 0.695: 4.178 minus 3.483, and
                // 8.468 minus 7.774.
                verticalLineTo(13.25f)
                curveTo(4.178f, 13.633f, 3.867f, 13.944f, 3.483f, 13.944f)
                horizontalLineTo(2.913f)
                curveTo(2.579f, 13.944f, 2.3f, 13.708f, 2.234f, 13.394f)
                curveTo(2.112f, 13.415f, 1.983f, 13.405f, 1.859f, 13.357f)
                lineTo(0.799f, 12.943f)
                curveTo(0.533f, 12.839f, 0.357f, 12.582f, 0.357f, 12.297f)
                verticalLineTo(9.421f)
                curveTo(0.357f, 9.419f, 0.357f, 9.418f, 0.357f, 9.416f)
                curveTo(0.357f, 8.919f, 0.358f, 7.711f, 0.358f, 7.688f)
                // The arch's outer edge peaks at (8.002, 0.055). The inner edge, traced later,
                // peaks at (8.002, 1.289), so the band is 1.234 units thick at the top.
                curveTo(0.406f, 3.639f, 3.714f, 0.055f, 8.002f, 0.055f)
                curveTo(12.289f, 0.055f, 15.591f, 3.64f, 15.638f, 7.689f)
                curveTo(15.638f, 7.712f, 15.639f, 8.919f, 15.639f, 9.416f)
                curveTo(15.639f, 9.418f, 15.639f, 9.419f, 15.639f, 9.421f)
                verticalLineTo(12.297f)
                // The right half mirrors the left about x of about 8: the pairs 0.357 + 15.639,
                // 4.178 + 11.818 and 1.631 + 14.365 each sum to 15.996. Editing one side needs the
                // matching change on the other.
                curveTo(15.639f, 12.582f, 15.463f, 12.839f, 15.197f, 12.943f)
                lineTo(14.137f, 13.357f)
                curveTo(14.013f, 13.405f, 13.884f, 13.415f, 13.763f, 13.394f)
                curveTo(13.696f, 13.708f, 13.417f, 13.944f, 13.083f, 13.944f)
                horizontalLineTo(12.513f)
                curveTo(12.129f, 13.944f, 11.818f, 13.633f, 11.818f, 13.25f)
                verticalLineTo(8.468f)
                curveTo(11.818f, 8.085f, 12.129f, 7.774f, 12.513f, 7.774f)
                horizontalLineTo(13.083f)
                curveTo(13.417f, 7.774f, 13.696f, 8.01f, 13.762f, 8.324f)
                curveTo(13.802f, 8.317f, 13.843f, 8.313f, 13.884f, 8.313f)
                curveTo(13.971f, 8.313f, 14.056f, 8.33f, 14.137f, 8.361f)
                lineTo(14.365f, 8.45f)
                // From the top of the right block, the outline returns along the arch's inner edge
                // to the starting point, closing the single region.
                curveTo(14.365f, 8.053f, 14.365f, 7.706f, 14.365f, 7.694f)
                curveTo(14.321f, 4.324f, 11.472f, 1.289f, 8.002f, 1.289f)
                curveTo(4.531f, 1.289f, 1.676f, 4.324f, 1.631f, 7.694f)
                curveTo(1.631f, 7.706f, 1.631f, 8.053f, 1.631f, 8.45f)
                close()
            }
        }
            .build()

        cachedPodcast = newImage
        return newImage
    }
