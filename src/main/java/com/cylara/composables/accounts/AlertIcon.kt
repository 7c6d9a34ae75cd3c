/*
 * Builds an 84 by 76 alert-style vector icon on the first read of alertIcon, stores it in a
 * file-private field, and returns that stored instance on later reads while the field stays set.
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

val alertIcon: ImageVector
    get() {
        // Once the field is set, reads return the stored vector without running the builder again.
        if (_AlertIcon != null) {
            return _AlertIcon!!
        }
        // The viewport equals the default size, so one path unit draws as one dp at default size.
        _AlertIcon = Builder(name = "AlertIcon", defaultWidth = 84.dp, defaultHeight =
                76.dp, viewportWidth = 84f, viewportHeight = 76f).apply {
            // There is a single solid fill and no stroke, so the stroke width, cap, join and miter
            // given here draw nothing.
            path(fill = SolidColor(Color(0xFFE91717)), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter =
                    4.0f, pathFillType = DefaultFillType) {
                // The first subpath is a triangle with rounded corners: from the bottom-left
                // corner up to the apex at x 42, y 0, down to the bottom-right, and back along the
                // base at y 75.754.
                moveTo(11.22f, 75.754f)
                curveTo(4.417f, 75.754f, 0.26f, 70.925f, 0.26f, 64.794f)
                curveTo(0.26f, 62.946f, 0.764f, 61.015f, 1.813f, 59.167f)
                lineTo(32.594f, 5.501f)
                curveTo(34.693f, 1.89f, 38.305f, 0.0f, 42.0f, 0.0f)
                curveTo(45.695f, 0.0f, 49.307f, 1.848f, 51.406f, 5.501f)
                lineTo(82.187f, 59.167f)
                curveTo(83.194f, 60.973f, 83.74f, 62.946f, 83.74f, 64.794f)
                curveTo(83.74f, 70.925f, 79.583f, 75.754f, 72.78f, 75.754f)
                horizontalLineTo(11.22f)
                close()
                // The second subpath is a tall, narrow bar centred near x 42, running from y 20.66
                // to 48.963.
                moveTo(42.042f, 48.963f)
                curveTo(44.1f, 48.963f, 45.317f, 47.787f, 45.359f, 45.562f)
                lineTo(45.947f, 24.481f)
                curveTo(45.989f, 22.298f, 44.268f, 20.66f, 42.0f, 20.66f)
                curveTo(39.648f, 20.66f, 38.053f, 22.256f, 38.095f, 24.481f)
                lineTo(38.641f, 45.562f)
                curveTo(38.683f, 47.745f, 39.9f, 48.963f, 42.042f, 48.963f)
                close()
                // The third subpath is a roughly round dot centred near x 42, y 58, about 4.6
                // units in radius.
                moveTo(42.042f, 62.4f)
                curveTo(44.478f, 62.4f, 46.619f, 60.511f, 46.619f, 58.033f)
                curveTo(46.619f, 55.556f, 44.52f, 53.666f, 42.042f, 53.666f)
                curveTo(39.522f, 53.666f, 37.465f, 55.598f, 37.465f, 58.033f)
                curveTo(37.465f, 60.469f, 39.564f, 62.4f, 42.042f, 62.4f)
                close()
            }
        }
        .build()
        return _AlertIcon!!
    }

/**
 * Holds the built icon and stays null until alertIcon is first read.
 */
private var _AlertIcon: ImageVector? = null
