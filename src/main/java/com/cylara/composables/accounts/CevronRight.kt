/*
 * Builds an 8 by 15 right-pointing chevron vector on the first read of cevronRight, stores it in a
 * file-private field, and returns that instance on later reads.
 */
package com.cylara.composables.accounts

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

val cevronRight: ImageVector
    get() {
        // Any read after the field is set returns the stored vector instead of building a new one.
        if (_CevronRight != null) {
            return _CevronRight!!
        }
        // The viewport matches the default dp size, so path coordinates map one-to-one to dp at
        // default size.
        _CevronRight = Builder(name = "CevronRight", defaultWidth = 8.dp, defaultHeight =
                15.dp, viewportWidth = 8f, viewportHeight = 15f).apply {
            // This is one filled shape with no stroke brush, so the stroke settings have no
            // visible effect.
            path(fill = SolidColor(Color(0xFFC5C5C7)), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter =
                    4.0f, pathFillType = DefaultFillType) {
                // The path starts at the rounded tip on the right, x 7.4, y 8.314, which is about
                // midway between the arm ends at y 2.5 and 14.129.
                moveTo(7.4f, 8.314f)
                curveTo(7.4f, 8.471f, 7.368f, 8.617f, 7.305f, 8.752f)
                curveTo(7.245f, 8.884f, 7.15f, 9.013f, 7.019f, 9.14f)
                lineTo(2.227f, 13.837f)
                curveTo(2.032f, 14.032f, 1.795f, 14.129f, 1.516f, 14.129f)
                curveTo(1.334f, 14.129f, 1.164f, 14.082f, 1.008f, 13.989f)
                curveTo(0.851f, 13.9f, 0.726f, 13.78f, 0.633f, 13.627f)
                curveTo(0.544f, 13.475f, 0.5f, 13.306f, 0.5f, 13.12f)
                curveTo(0.5f, 12.84f, 0.608f, 12.591f, 0.824f, 12.371f)
                // This is the inner notch at x 5.007, 2.4 units left of the tip, where the lower
                // arm turns back into the upper arm.
                lineTo(5.007f, 8.308f)
                lineTo(0.824f, 4.252f)
                curveTo(0.608f, 4.04f, 0.5f, 3.793f, 0.5f, 3.509f)
                curveTo(0.5f, 3.323f, 0.544f, 3.154f, 0.633f, 3.001f)
                curveTo(0.726f, 2.849f, 0.851f, 2.729f, 1.008f, 2.64f)
                curveTo(1.164f, 2.547f, 1.334f, 2.5f, 1.516f, 2.5f)
                curveTo(1.795f, 2.5f, 2.032f, 2.595f, 2.227f, 2.786f)
                lineTo(7.019f, 7.483f)
                curveTo(7.15f, 7.61f, 7.245f, 7.741f, 7.305f, 7.876f)
                curveTo(7.364f, 8.008f, 7.396f, 8.154f, 7.4f, 8.314f)
                close()
            }
        }
                .build()
        return _CevronRight!!
    }

/**
 * Holds the built chevron and stays null until cevronRight is first read.
 */
private var _CevronRight: ImageVector? = null
