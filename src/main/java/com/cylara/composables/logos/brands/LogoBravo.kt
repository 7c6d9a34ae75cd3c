/*
 * Builds a 70×69 dp badge image on first read and keeps it in a file-private variable for reuse.
 * The getter returns the cached instance if present. Otherwise it paints a circular backdrop, then
 * three small dark closed curves, then one large dark even-odd shape whose holes let the backdrop
 * and those curves show through. Because paths paint in order, the large shape would cover the
 * small curves wherever it has no hole.
 */
package com.cylara.composables.logos.brands

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Cache for the built image, where null means not yet built. Only this file's getter touches it,
 * and it is never cleared.
 */
@Suppress("ObjectPropertyName", "UnusedPrivateMember")
private var _LogoBravo: ImageVector? = null

/**
 * Bravo logo.
 */
public val BrandLogos.LogoBravo: ImageVector
    get() {
        // After the first build, this branch returns the stored object, so repeated reads share
        // one instance.
        if (_LogoBravo != null) {
            return _LogoBravo!!
        }
        // The viewport is one unit wider than it is tall, matching the 70 by 69 dp default size.
        _LogoBravo =
            ImageVector.Builder(
                name = "LogoBravo",
                defaultWidth = 70.0.dp,
                defaultHeight = 69.0.dp,
                viewportWidth = 70.0f,
                viewportHeight = 69.0f,
            ).apply {
                // The four arcs of radius 34.131 trace a circle centred at (35.117, 34.282),
                // running from top (35.117, 0.15) through right (69.248), bottom and left (0.985).
                path(
                    fill = SolidColor(Color(0xFFD7D7D7)),
                    strokeLineMiter = 4.0f,
                ) {
                    moveTo(35.117f, 0.15f)
                    lineTo(35.117f, 0.15f)
                    arcTo(34.131f, 34.131f, 0.0f, false, true, 69.248f, 34.282f)
                    lineTo(69.248f, 34.282f)
                    arcTo(34.131f, 34.131f, 0.0f, false, true, 35.117f, 68.413f)
                    lineTo(35.117f, 68.413f)
                    arcTo(34.131f, 34.131f, 0.0f, false, true, 0.985f, 34.282f)
                    lineTo(0.985f, 34.282f)
                    arcTo(34.131f, 34.131f, 0.0f, false, true, 35.117f, 0.15f)
                    close()
                }
                // Each of these three paths is a closed loop of four cubic curves. This one spans
                // x 46.057–49.994 and y 31.02–35.049 around (48.022, 33.035). It stays visible
                // only because the large shape drawn later has a hole around it.
                path(
                    fill = SolidColor(Color(0xFF222222)),
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd,
                ) {
                    moveTo(48.022f, 31.02f)
                    curveTo(46.902f, 31.02f, 46.057f, 31.847f, 46.057f, 33.035f)
                    curveTo(46.057f, 34.222f, 46.902f, 35.049f, 48.022f, 35.049f)
                    curveTo(49.143f, 35.049f, 49.994f, 34.222f, 49.994f, 33.035f)
                    curveTo(49.994f, 31.847f, 49.143f, 31.02f, 48.022f, 31.02f)
                    close()
                }
                // This second loop spans x 32.244–36.03 around (34.137, 33.035) and sits inside
                // the bowl-shaped hole of the large shape.
                path(
                    fill = SolidColor(Color(0xFF222222)),
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd,
                ) {
                    moveTo(34.137f, 31.02f)
                    curveTo(32.958f, 31.02f, 32.244f, 31.931f, 32.244f, 33.035f)
                    curveTo(32.244f, 34.138f, 32.958f, 35.049f, 34.137f, 35.049f)
                    curveTo(35.264f, 35.049f, 36.03f, 34.184f, 36.03f, 33.035f)
                    curveTo(36.03f, 31.886f, 35.264f, 31.02f, 34.137f, 31.02f)
                    close()
                }
                // This third loop spans x 20.449–24.236 around (22.343, 33.035) and sits inside
                // the left-hand hole of the large shape.
                path(
                    fill = SolidColor(Color(0xFF222222)),
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd,
                ) {
                    moveTo(22.343f, 31.02f)
                    curveTo(21.216f, 31.02f, 20.449f, 31.886f, 20.449f, 33.035f)
                    curveTo(20.449f, 34.184f, 21.216f, 35.049f, 22.343f, 35.049f)
                    curveTo(23.522f, 35.049f, 24.236f, 34.138f, 24.236f, 33.035f)
                    curveTo(24.236f, 31.931f, 23.522f, 31.02f, 22.343f, 31.02f)
                    close()
                }
                // The large shape is drawn last. Its even-odd subpaths after the outline cut
                // holes, so each hole that encloses a small loop leaves a ring of backdrop between
                // the loop and the hole's edge.
                path(
                    fill = SolidColor(Color(0xFF222222)),
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd,
                ) {
                    // The outline is the box x 15.69–54.225, y 21.461–43.247. Its bottom edge runs
                    // only to x 23.726 and then drops diagonally to (15.69, 50.862), giving a tail
                    // below the lower-left corner.
                    moveTo(54.225f, 21.461f)
                    verticalLineTo(43.247f)
                    horizontalLineTo(23.726f)
                    lineTo(15.69f, 50.862f)
                    verticalLineTo(21.461f)
                    horizontalLineTo(54.225f)
                    close()
                    // This hole spans x 44.649–51.404 and y 29.725–36.342. It encloses the first
                    // small loop, which is about 1.4 units smaller on each side.
                    moveTo(48.023f, 29.725f)
                    curveTo(46.084f, 29.725f, 44.649f, 31.15f, 44.649f, 33.034f)
                    curveTo(44.649f, 34.918f, 46.084f, 36.342f, 48.023f, 36.342f)
                    curveTo(49.963f, 36.342f, 51.404f, 34.918f, 51.404f, 33.034f)
                    curveTo(51.404f, 31.15f, 49.963f, 29.725f, 48.023f, 29.725f)
                    close()
                    // This straight-edged hole spans y 29.889–36.178, with its top edge split at x
                    // 41.336, y 34.754.
                    moveTo(39.483f, 29.889f)
                    horizontalLineTo(37.989f)
                    lineTo(40.511f, 36.178f)
                    horizontalLineTo(42.136f)
                    lineTo(44.645f, 29.889f)
                    horizontalLineTo(43.191f)
                    lineTo(41.336f, 34.754f)
                    lineTo(39.483f, 29.889f)
                    close()
                    // This hole's bowl spans x 30.835–37.314 and encloses the second small loop.
                    moveTo(37.314f, 36.178f)
                    horizontalLineTo(35.945f)
                    verticalLineTo(35.424f)
                    curveTo(35.506f, 35.981f, 34.87f, 36.342f, 33.973f, 36.342f)
                    curveTo(32.217f, 36.342f, 30.835f, 34.957f, 30.835f, 33.034f)
                    curveTo(30.835f, 31.11f, 32.217f, 29.725f, 33.973f, 29.725f)
                    curveTo(34.87f, 29.725f, 35.506f, 30.093f, 35.945f, 30.651f)
                    verticalLineTo(29.889f)
                    horizontalLineTo(37.314f)
                    verticalLineTo(36.178f)
                    close()
                    // This enclosed outline spans x 26.583–30.816 and is also left unfilled by the
                    // even-odd rule.
                    moveTo(30.488f, 31.261f)
                    curveTo(30.199f, 31.11f, 29.781f, 31.031f, 29.447f, 31.031f)
                    curveTo(28.575f, 31.031f, 27.952f, 31.642f, 27.952f, 32.719f)
                    verticalLineTo(36.178f)
                    horizontalLineTo(26.583f)
                    verticalLineTo(29.889f)
                    horizontalLineTo(27.939f)
                    verticalLineTo(30.598f)
                    curveTo(28.359f, 29.994f, 28.994f, 29.725f, 29.761f, 29.725f)
                    curveTo(30.18f, 29.725f, 30.501f, 29.778f, 30.816f, 29.902f)
                    lineTo(30.488f, 31.261f)
                    close()
                    // This hole has a stem at x 19.171–20.54 rising to y 26.725–28.023 and a bowl
                    // reaching x 25.644. The bowl encloses the third small loop.
                    moveTo(22.505f, 36.342f)
                    curveTo(21.608f, 36.342f, 20.979f, 35.981f, 20.54f, 35.431f)
                    verticalLineTo(36.178f)
                    horizontalLineTo(19.171f)
                    verticalLineTo(28.023f)
                    lineTo(20.54f, 26.725f)
                    verticalLineTo(30.638f)
                    curveTo(20.979f, 30.086f, 21.608f, 29.725f, 22.505f, 29.725f)
                    curveTo(24.261f, 29.725f, 25.644f, 31.11f, 25.644f, 33.034f)
                    curveTo(25.644f, 34.957f, 24.261f, 36.342f, 22.505f, 36.342f)
                    close()
                }
            }
                .build()
        // Returns the instance just stored, and the assertion holds because the assignment above
        // produced a non-null value.
        return _LogoBravo!!
    }
