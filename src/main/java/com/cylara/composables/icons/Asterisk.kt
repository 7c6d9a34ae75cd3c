/*
 * Builds a single-path vector icon on first read and keeps it in a file-private cache. Later reads
 * return that same ImageVector instance: the getter returns the cached value when set, and
 * otherwise builds the icon, stores it and returns it.
 */
package com.cylara.composables.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

val Asterisk: ImageVector
    get() {
        if (_asterisk != null) {
            return _asterisk!!
        }
        // The viewport equals the 12 by 11 dp default size, so at default size one path unit maps
        // to one dp.
        _asterisk = ImageVector.Builder(
            name = "Asterisk",
            defaultWidth = 12.0.dp,
            defaultHeight = 11.0.dp,
            viewportWidth = 12.0f,
            viewportHeight = 11.0f
        ).apply {
            // This path is fill-only: stroke is null, so the stroke width, cap, join and miter
            // settings have no visible effect.
            path(
                fill = SolidColor(Color(0xFF3061FF)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Sixteen commands trace a closed polygon that starts and ends at (0, 4.924), with
                // every point inside the 12 by 11 viewport (x at most 11.559, y at most 11.0).
                moveTo(0.0f, 4.924f)
                lineTo(0.663f, 3.003f)
                lineTo(4.784f, 4.435f)
                verticalLineTo(0.0f)
                horizontalLineTo(6.81f)
                verticalLineTo(4.4f)
                lineTo(10.93f, 2.968f)
                lineTo(11.559f, 4.889f)
                lineTo(7.403f, 6.216f)
                lineTo(10.022f, 9.743f)
                lineTo(8.346f, 10.93f)
                lineTo(5.797f, 7.438f)
                lineTo(3.248f, 11.0f)
                lineTo(1.641f, 9.743f)
                lineTo(4.19f, 6.286f)
                lineTo(0.0f, 4.924f)
                close()
            }
        }.build()

        return _asterisk!!
    }

/**
 * Cache behind the getter; it stays null until the first read.
 */
private var _asterisk: ImageVector? = null
