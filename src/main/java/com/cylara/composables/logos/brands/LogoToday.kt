/*
 * Lazily builds a 69 by 69 vector logo and caches it in a private top-level variable, so only the
 * first read of the extension property pays for building it. The image is a filled circle, then a
 * group clipped to an inner rectangle. The group holds three nested red bands shaped like arcs,
 * sitting on a common baseline near y = 39, and a row of black shapes below them. Later paths
 * paint over earlier ones, so the circle stays behind everything in the group.
 */
package com.cylara.composables.logos.brands

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.PathData
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the built image once the getter has run; stays null until the first access.
 */
private var _LogoToday: ImageVector? = null

val BrandLogos.LogoToday: ImageVector
    get() {
        // Returns the cached image, so every later read gets the same ImageVector instance.
        if (_LogoToday != null) {
            return _LogoToday!!
        }
        // The viewport matches the default size, so one path unit maps to one dp at default size.
        _LogoToday = Builder(name = "LogoToday", defaultWidth = 69.0.dp, defaultHeight = 69.0.dp,
                viewportWidth = 69.0f, viewportHeight = 69.0f).apply {
            // Draws the background circle as four quarter arcs of radius 34.131, each starting at
            // the point where the previous one ended. The start (34.336, 0.449) is the top point,
            // so the centre works out to (34.336, 0.449 + 34.131) = (34.336, 34.58).
            path(fill = SolidColor(Color(0xFFD7D7D7)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                    pathFillType = DefaultFillType) {
                moveTo(34.336f, 0.449f)
                lineTo(34.336f, 0.449f)
                arcTo(34.131f, 34.131f, 0.0f, false, true, 68.467f, 34.581f)
                lineTo(68.467f, 34.581f)
                arcTo(34.131f, 34.131f, 0.0f, false, true, 34.336f, 68.712f)
                lineTo(34.336f, 68.712f)
                arcTo(34.131f, 34.131f, 0.0f, false, true, 0.205f, 34.581f)
                lineTo(0.205f, 34.581f)
                arcTo(34.131f, 34.131f, 0.0f, false, true, 34.336f, 0.449f)
                close()
            }
            // Remaining paths are clipped to the logo's inner rectangle
            group(clipPathData = PathData {
                // The clip spans x 15.442 to 15.442 + 37.788 = 53.23 and y 20.563 to 20.563 +
                // 28.037 = 48.6, so anything outside it in the group is cut off.
                moveTo(15.442f, 20.563f)
                horizontalLineToRelative(37.788f)
                verticalLineToRelative(28.037f)
                horizontalLineToRelative(-37.788f)
                close()
            }) {
                // Draws the outer band, whose outer edge runs from x 15.441 to 53.229 and whose
                // inner edge runs from 20.34 to 48.331. That leaves a band about 4.9 units thick,
                // closed along the straight line at y 39.047.
                path(fill = SolidColor(Color(0xFFFF503C)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.EvenOdd) {
                    moveTo(53.213f, 38.29f)
                    curveTo(52.808f, 28.433f, 44.512f, 20.563f, 34.336f, 20.563f)
                    curveTo(24.23f, 20.563f, 15.976f, 28.326f, 15.467f, 38.089f)
                    curveTo(15.449f, 38.408f, 15.441f, 38.727f, 15.441f, 39.047f)
                    horizontalLineTo(20.34f)
                    curveTo(20.34f, 38.738f, 20.351f, 38.427f, 20.373f, 38.121f)
                    curveTo(20.862f, 31.0f, 26.937f, 25.356f, 34.336f, 25.356f)
                    curveTo(41.762f, 25.356f, 47.856f, 31.044f, 48.304f, 38.202f)
                    curveTo(48.322f, 38.483f, 48.331f, 38.763f, 48.331f, 39.047f)
                    horizontalLineTo(53.229f)
                    curveTo(53.229f, 38.795f, 53.225f, 38.54f, 53.213f, 38.29f)
                    close()
                }
                // Draws the middle band, with the same 4.898-unit thickness: it spans x 21.741 to
                // 26.639 on the left and 42.034 to 46.932 on the right, closed at y 39.048.
                path(fill = SolidColor(Color(0xFFFF503C)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.EvenOdd) {
                    moveTo(34.336f, 26.725f)
                    curveTo(27.658f, 26.725f, 22.196f, 31.809f, 21.768f, 38.236f)
                    curveTo(21.747f, 38.503f, 21.741f, 38.774f, 21.741f, 39.048f)
                    horizontalLineTo(26.639f)
                    curveTo(26.639f, 38.754f, 26.656f, 38.462f, 26.69f, 38.176f)
                    curveTo(27.133f, 34.435f, 30.395f, 31.517f, 34.336f, 31.517f)
                    curveTo(38.3f, 31.517f, 41.574f, 34.463f, 41.989f, 38.233f)
                    curveTo(42.019f, 38.502f, 42.034f, 38.771f, 42.034f, 39.048f)
                    horizontalLineTo(46.932f)
                    curveTo(46.932f, 38.783f, 46.924f, 38.526f, 46.908f, 38.265f)
                    curveTo(46.495f, 31.823f, 41.024f, 26.725f, 34.336f, 26.725f)
                    close()
                }
                // Draws the innermost piece, a solid cap from x 28.038 to 40.634 closed flat at y
                // 39.05 with no inner edge.
                path(fill = SolidColor(Color(0xFFFF503C)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.EvenOdd) {
                    moveTo(34.336f, 32.887f)
                    curveTo(31.264f, 32.887f, 28.706f, 35.036f, 28.151f, 37.882f)
                    curveTo(28.077f, 38.259f, 28.038f, 38.65f, 28.038f, 39.05f)
                    horizontalLineTo(40.634f)
                    curveTo(40.634f, 38.749f, 40.612f, 38.457f, 40.57f, 38.173f)
                    curveTo(40.135f, 35.184f, 37.511f, 32.887f, 34.336f, 32.887f)
                    close()
                }
                // Draws the black shapes as several subpaths in one path. With EvenOdd, a subpath
                // lying inside another becomes a hole in it. The lowest edge, at y 48.598, stays
                // inside the clip bottom of 48.6.
                path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.EvenOdd) {
                    moveTo(20.063f, 48.463f)
                    verticalLineTo(42.919f)
                    horizontalLineTo(22.599f)
                    verticalLineTo(41.335f)
                    horizontalLineTo(15.604f)
                    verticalLineTo(42.919f)
                    horizontalLineTo(18.106f)
                    verticalLineTo(48.463f)
                    horizontalLineTo(20.063f)
                    close()
                    // Draws an outer oval centred near (26.831, 44.899) with a half-width of
                    // 3.787.
                    moveTo(30.618f, 44.899f)
                    curveTo(30.618f, 47.094f, 28.95f, 48.598f, 26.831f, 48.598f)
                    curveTo(24.712f, 48.598f, 23.045f, 47.094f, 23.045f, 44.899f)
                    curveTo(23.045f, 42.704f, 24.712f, 41.199f, 26.831f, 41.199f)
                    curveTo(28.95f, 41.199f, 30.618f, 42.704f, 30.618f, 44.899f)
                    close()
                    // Draws a smaller oval inside the previous one; under EvenOdd it is cut out,
                    // leaving a ring.
                    moveTo(28.591f, 44.899f)
                    curveTo(28.591f, 43.689f, 27.908f, 42.897f, 26.831f, 42.897f)
                    curveTo(25.754f, 42.897f, 25.071f, 43.689f, 25.071f, 44.899f)
                    curveTo(25.071f, 46.11f, 25.754f, 46.902f, 26.831f, 46.902f)
                    curveTo(27.908f, 46.902f, 28.591f, 46.11f, 28.591f, 44.899f)
                    close()
                    // Draws a rounded inner outline before its enclosing shape; EvenOdd does not
                    // depend on subpath order, so it still becomes a hole in the shape drawn next.
                    moveTo(33.646f, 46.946f)
                    horizontalLineTo(34.422f)
                    curveTo(35.696f, 46.946f, 36.449f, 46.199f, 36.449f, 44.887f)
                    curveTo(36.449f, 43.597f, 35.696f, 42.85f, 34.422f, 42.85f)
                    horizontalLineTo(33.646f)
                    verticalLineTo(46.946f)
                    close()
                    // Draws the outer shape that encloses the previous subpath, spanning x 31.677
                    // to 38.475.
                    moveTo(31.677f, 48.463f)
                    verticalLineTo(41.335f)
                    horizontalLineTo(34.561f)
                    curveTo(36.981f, 41.335f, 38.475f, 42.67f, 38.475f, 44.899f)
                    curveTo(38.475f, 47.128f, 36.981f, 48.463f, 34.561f, 48.463f)
                    horizontalLineTo(31.677f)
                    close()
                    // Draws a shape with slanted sides, from 38.632 to 46.645 along the bottom
                    // edge.
                    moveTo(41.538f, 41.335f)
                    horizontalLineTo(43.738f)
                    lineTo(46.645f, 48.463f)
                    horizontalLineTo(44.549f)
                    lineTo(44.005f, 47.082f)
                    horizontalLineTo(41.156f)
                    lineTo(40.612f, 48.463f)
                    horizontalLineTo(38.632f)
                    lineTo(41.538f, 41.335f)
                    close()
                    // Draws a small inner outline that EvenOdd cuts out of the slanted shape above
                    // it.
                    moveTo(42.558f, 43.542f)
                    lineTo(41.724f, 45.646f)
                    horizontalLineTo(43.438f)
                    lineTo(42.604f, 43.542f)
                    horizontalLineTo(42.558f)
                    close()
                    // Draws the last shape, which has no hole and ends at x 53.12, inside the clip
                    // edge at 53.23.
                    moveTo(49.438f, 43.903f)
                    lineTo(51.001f, 41.335f)
                    horizontalLineTo(53.12f)
                    lineTo(50.318f, 45.759f)
                    verticalLineTo(48.463f)
                    horizontalLineTo(48.408f)
                    verticalLineTo(45.759f)
                    lineTo(45.605f, 41.335f)
                    horizontalLineTo(47.794f)
                    lineTo(49.438f, 43.903f)
                    close()
                }
            }
        }
        .build()
        // The assignment above has just set the cache, so the non-null assertion holds on this
        // path.
        return _LogoToday!!
    }
