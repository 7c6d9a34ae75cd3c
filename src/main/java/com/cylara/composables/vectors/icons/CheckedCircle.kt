/*
 * Provides two cached 24 by 24 circle icons, an on state and an off state, each built by its
 * getter on first read and reused afterwards. Both trace the same circle of radius 9.5 around (12,
 * 12) with sixteen cubic segments. The on state fills the circle and cuts a check mark out of it,
 * outlined in white at width 1. The off state only strokes the circle in white at width 2. Each
 * getter keeps its own private cache, so reading one never builds the other.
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
 * Null until CheckedCircleIconOn is first read, then the built instance.
 */
private var cachedCheckedCircleIconOn: ImageVector? = null

public val CheckedCircleIconOn: ImageVector
    get() {
        val image = cachedCheckedCircleIconOn
        if (image != null) {
            return image
        }

        val newImage = ImageVector.Builder(
            name = "CheckedCircleIconOn",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // The fill and the white stroke apply to both subpaths below, so the stroke also
            // outlines the check mark cut-out.
            path(
                fill = SolidColor(Color(0xFF3061ff)),
                fillAlpha = 1f,
                stroke = SolidColor(Color.White),
                strokeAlpha = 1f,
                strokeLineWidth = 1f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // Four cubic segments per quadrant pass through (21.5, 12), (12, 21.5) and (2.5,
                // 12) before closing back at (12, 2.5). The 1-wide stroke puts the outer edge at
                // radius 10, from 2 to 22.
                moveTo(12f, 2.5f)
                curveTo(13.313f, 2.5f, 14.552f, 2.749f, 15.712f, 3.249f)
                curveTo(16.862f, 3.745f, 17.867f, 4.422f, 18.723f, 5.277f)
                curveTo(19.579f, 6.133f, 20.255f, 7.138f, 20.751f, 8.288f)
                curveTo(21.251f, 9.448f, 21.5f, 10.687f, 21.5f, 12f)
                curveTo(21.5f, 13.313f, 21.251f, 14.552f, 20.751f, 15.712f)
                curveTo(20.255f, 16.862f, 19.579f, 17.867f, 18.723f, 18.723f)
                curveTo(17.867f, 19.579f, 16.862f, 20.255f, 15.712f, 20.751f)
                curveTo(14.552f, 21.251f, 13.313f, 21.5f, 12f, 21.5f)
                curveTo(10.687f, 21.5f, 9.448f, 21.251f, 8.288f, 20.751f)
                curveTo(7.138f, 20.255f, 6.133f, 19.579f, 5.277f, 18.723f)
                curveTo(4.422f, 17.867f, 3.745f, 16.862f, 3.249f, 15.712f)
                curveTo(2.749f, 14.552f, 2.5f, 13.313f, 2.5f, 12f)
                curveTo(2.5f, 10.687f, 2.749f, 9.448f, 3.249f, 8.288f)
                curveTo(3.745f, 7.138f, 4.422f, 6.133f, 5.277f, 5.277f)
                curveTo(6.133f, 4.422f, 7.138f, 3.745f, 8.288f, 3.249f)
                curveTo(9.448f, 2.749f, 10.687f, 2.5f, 12f, 2.5f)
                close()
                // The check mark is a second closed subpath wound opposite to the circle. The
                // signed shoelace sum of its eight points is about -21.6, against +361 for the
                // circle's four axis points. Under the default non-zero rule its winding therefore
                // sums to 0 and it shows as a hole. Reversing this point order would make both
                // wind the same way and fill the check solid.
                moveTo(11.102f, 13.757f)
                lineTo(10.749f, 14.11f)
                lineTo(10.396f, 13.757f)
                lineTo(8.3f, 11.66f)
                lineTo(7.628f, 12.334f)
                // (10.749, 15.455) is the lowest point of the mark, where the short arm from the
                // left meets the long arm rising to (16.34, 9.864).
                lineTo(10.749f, 15.455f)
                lineTo(16.34f, 9.864f)
                lineTo(15.668f, 9.19f)
                lineTo(11.102f, 13.757f)
                close()
            }
        }.build()

        cachedCheckedCircleIconOn = newImage
        return newImage
    }


/**
 * A separate cache from the on state, so each icon is built on its own first read and not rebuilt
 * after that.
 */
private var cachedCheckedCircleIconOff: ImageVector? = null

@Suppress("ObjectPropertyName")
public val CheckedCircleIconOff: ImageVector
    get() {
        val image = cachedCheckedCircleIconOff
        if (image != null) {
            return image
        }

        val newImage = ImageVector.Builder(
            name = "CheckedCircleIconOff",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // No fill here, so the circle's inside stays transparent. The 2-wide stroke reaches
            // from radius 8.5 to 10.5, which is x 1.5 to 22.5.
            path(
                fill = null,
                fillAlpha = 1f,
                stroke = SolidColor(Color.White),
                strokeAlpha = 1f,
                strokeLineWidth = 2f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                moveTo(12f, 2.5f)
                curveTo(13.313f, 2.5f, 14.552f, 2.749f, 15.712f, 3.249f)
                curveTo(16.862f, 3.745f, 17.867f, 4.422f, 18.723f, 5.277f)
                curveTo(19.579f, 6.133f, 20.255f, 7.138f, 20.751f, 8.288f)
                curveTo(21.251f, 9.448f, 21.5f, 10.687f, 21.5f, 12f)
                curveTo(21.5f, 13.313f, 21.251f, 14.552f, 20.751f, 15.712f)
                curveTo(20.255f, 16.862f, 19.579f, 17.867f, 18.723f, 18.723f)
                curveTo(17.867f, 19.579f, 16.862f, 20.255f, 15.712f, 20.751f)
                curveTo(14.552f, 21.251f, 13.313f, 21.5f, 12f, 21.5f)
                curveTo(10.687f, 21.5f, 9.448f, 21.251f, 8.288f, 20.751f)
                curveTo(7.138f, 20.255f, 6.133f, 19.579f, 5.277f, 18.723f)
                curveTo(4.422f, 17.867f, 3.745f, 16.862f, 3.249f, 15.712f)
                curveTo(2.749f, 14.552f, 2.5f, 13.313f, 2.5f, 12f)
                curveTo(2.5f, 10.687f, 2.749f, 9.448f, 3.249f, 8.288f)
                curveTo(3.745f, 7.138f, 4.422f, 6.133f, 5.277f, 5.277f)
                curveTo(6.133f, 4.422f, 7.138f, 3.745f, 8.288f, 3.249f)
                curveTo(9.448f, 2.749f, 10.687f, 2.5f, 12f, 2.5f)
                close()
            }
        }
            .build()

        cachedCheckedCircleIconOff = newImage
        return newImage
    }
