/*
 * Builds a multi-colored vector logo once and caches it, exposed as the extension property
 * LogoBrareLia on BrandLogos. On first access the getter runs the ImageVector.Builder DSL and
 * adds, in order, a light gray circle filling the 63 by 63 viewport, a clipped group of black
 * outlines in a thin strip near the bottom, and a clipped group of six colored shapes above that
 * strip. Elements paint in the order they are added, so the circle sits behind everything else.
 * The result is stored in the private backing variable and returned on this and every later
 * access.
 */
package com.cylara.composables.logos.brands

import androidx.compose.ui.graphics.Color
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
 * The getter never reads the BrandLogos receiver, so every receiver shares the single cached
 * vector held in the backing variable at the end of the file.
 */
public val BrandLogos.LogoBrareLia: ImageVector
    get() {
        // Fast path: once a build has stored a value, later reads return it without rebuilding any
        // paths.
        if (_LogoBrareLia != null) {
            return _LogoBrareLia!!
        }
        // Viewport and default size are both 63, so at default size one viewport unit maps to
        // exactly one dp and every coordinate below reads directly as dp.
        _LogoBrareLia = Builder(name = "LogoBrareLia", defaultWidth = 63.0.dp, defaultHeight = 63.0.dp,
                viewportWidth = 63.0f, viewportHeight = 63.0f).apply {
            // Background disc, added first so each later path paints over it; the fill has full
            // alpha and no stroke, so only the filled area shows.
            path(fill = SolidColor(Color(0xFFE6E6E6)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin,
                    strokeLineMiter = 4.0f, pathFillType = DefaultFillType) {
                // The outline starts at the top center (31.5, 0). Each lineTo that follows an arc
                // targets the point the arc just reached, so it adds a zero-length segment and
                // does not change the shape.
                moveTo(31.5f, 0.0f)
                lineTo(31.5f, 0.0f)
                // Four quarter arcs of radius 31.5 run from top to right edge (63, 31.5), bottom
                // (31.5, 63), left edge (0, 31.5) and back to the top, tracing a full circle
                // centered at (31.5, 31.5) that touches all four viewport edges.
                arcTo(31.5f, 31.5f, 0.0f, isMoreThanHalf = false, isPositiveArc = true,
                        63.0f, 31.5f)
                lineTo(63.0f, 31.5f)
                arcTo(31.5f, 31.5f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 31.5f,
                        63.0f)
                lineTo(31.5f, 63.0f)
                arcTo(31.5f, 31.5f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 0.0f,
                        31.5f)
                lineTo(0.0f, 31.5f)
                arcTo(31.5f, 31.5f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 31.5f,
                        0.0f)
                close()
            }
            group(clipPathData = PathData {
                moveTo(9.959f, 12.199f)
                horizontalLineToRelative(43.083f)
                verticalLineToRelative(32.728f)
                horizontalLineToRelative(-43.083f)
                close()
            }) {
            }
            group(clipPathData = PathData {
                moveTo(9.959f, 12.199f)
                horizontalLineToRelative(43.083f)
                verticalLineToRelative(32.728f)
                horizontalLineToRelative(-43.083f)
                close()
            }) {
            }
            // Clip rectangle spans x 10.174 to 10.174 + 42.869 = 53.043 and y 39.227 to 39.227 +
            // 5.701 = 44.928; each black path in this group stays inside that box, so the clip
            // only bounds drawing to the strip.
            group(clipPathData = PathData {
                moveTo(10.174f, 39.227f)
                horizontalLineToRelative(42.869f)
                verticalLineToRelative(5.701f)
                horizontalLineToRelative(-42.869f)
                close()
            }) {
                path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin,
                        strokeLineMiter = 4.0f, pathFillType = DefaultFillType) {
                    // Single closed outline made of cubic curves spanning x about 47.9 to 53.1 in
                    // the strip. The two lineTo calls, to (52.877, 39.793) and (47.867, 44.024),
                    // are the only straight edges.
                    moveTo(51.988f, 41.727f)
                    curveTo(51.084f, 41.342f, 49.464f, 41.633f, 49.479f, 40.894f)
                    curveTo(49.479f, 40.611f, 49.896f, 40.359f, 50.565f, 40.359f)
                    curveTo(51.32f, 40.359f, 52.271f, 40.752f, 52.271f, 40.752f)
                    lineTo(52.877f, 39.793f)
                    curveTo(52.877f, 39.793f, 51.642f, 39.227f, 50.588f, 39.227f)
                    curveTo(48.976f, 39.227f, 48.213f, 39.934f, 48.213f, 40.823f)
                    curveTo(48.213f, 41.712f, 48.724f, 42.097f, 49.0f, 42.231f)
                    curveTo(49.896f, 42.663f, 50.903f, 42.545f, 51.445f, 42.821f)
                    curveTo(52.035f, 43.119f, 51.807f, 43.827f, 50.588f, 43.725f)
                    curveTo(49.7f, 43.654f, 49.165f, 43.473f, 48.528f, 43.096f)
                    lineTo(47.867f, 44.024f)
                    curveTo(49.118f, 44.795f, 50.321f, 44.92f, 50.588f, 44.92f)
                    curveTo(51.532f, 44.92f, 53.066f, 44.677f, 53.042f, 43.119f)
                    curveTo(53.034f, 42.49f, 52.727f, 42.042f, 51.996f, 41.727f)
                    horizontalLineTo(51.988f)
                    close()
                }
                path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin,
                        strokeLineMiter = 4.0f, pathFillType = DefaultFillType) {
                    // Curved outline spanning x 21.78 to 27.26. The short chain of lineTo steps
                    // near (26.2, 41.1) and (26.5, 43.0) joins the curve ends with tiny straight
                    // pieces.
                    moveTo(26.516f, 43.025f)
                    lineTo(26.484f, 42.986f)
                    lineTo(26.445f, 42.938f)
                    curveTo(25.91f, 43.395f, 25.572f, 43.654f, 24.801f, 43.654f)
                    horizontalLineTo(24.77f)
                    curveTo(23.708f, 43.654f, 23.055f, 42.828f, 23.055f, 42.073f)
                    curveTo(23.055f, 41.2f, 23.826f, 40.493f, 24.778f, 40.493f)
                    curveTo(25.54f, 40.493f, 25.949f, 40.909f, 26.138f, 41.106f)
                    lineTo(26.17f, 41.138f)
                    lineTo(26.193f, 41.114f)
                    lineTo(26.209f, 41.098f)
                    lineTo(26.24f, 41.067f)
                    lineTo(27.058f, 40.249f)
                    curveTo(26.956f, 40.147f, 26.193f, 39.242f, 24.778f, 39.242f)
                    curveTo(23.15f, 39.242f, 21.789f, 40.485f, 21.781f, 42.073f)
                    curveTo(21.781f, 43.623f, 23.079f, 44.92f, 24.762f, 44.928f)
                    curveTo(26.02f, 44.928f, 26.665f, 44.409f, 27.255f, 43.906f)
                    lineTo(26.508f, 43.033f)
                    lineTo(26.516f, 43.025f)
                    close()
                }
                path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin,
                        strokeLineMiter = 4.0f, pathFillType = DefaultFillType) {
                    // The outer edge runs from the right side down to the bottom (y 44.77), left
                    // to x 16.254, up to y 39.367 and back right, which is clockwise on screen.
                    // The two later subpaths then cut holes in this shape.
                    moveTo(21.303f, 43.071f)
                    curveTo(21.303f, 44.542f, 20.123f, 44.77f, 19.392f, 44.77f)
                    horizontalLineTo(16.254f)
                    verticalLineTo(39.367f)
                    horizontalLineTo(19.392f)
                    curveTo(20.351f, 39.367f, 21.122f, 39.91f, 21.122f, 40.94f)
                    curveTo(21.122f, 41.443f, 20.768f, 41.727f, 20.493f, 41.86f)
                    curveTo(20.941f, 42.08f, 21.303f, 42.419f, 21.303f, 43.071f)
                    close()
                    // This inner subpath goes down its left side, right along its bottom and back
                    // up, which is counter-clockwise. Under the default nonzero fill rule the
                    // opposite winding cancels the outer winding, so the rectangle from x 17.394
                    // to about 19.9 and y 40.382 to 41.404 stays unfilled.
                    moveTo(17.394f, 40.382f)
                    verticalLineTo(41.404f)
                    horizontalLineTo(19.242f)
                    curveTo(19.549f, 41.404f, 19.887f, 41.278f, 19.887f, 40.893f)
                    curveTo(19.887f, 40.507f, 19.628f, 40.382f, 19.203f, 40.382f)
                    horizontalLineTo(17.394f)
                    close()
                    // This second inner loop also winds counter-clockwise, from the right side
                    // along the top to x 17.394 and then down and back, so it leaves a hole from y
                    // 42.419 to 43.708.
                    moveTo(20.076f, 43.071f)
                    curveTo(20.076f, 42.552f, 19.643f, 42.419f, 19.227f, 42.419f)
                    horizontalLineTo(17.394f)
                    verticalLineTo(43.708f)
                    horizontalLineTo(19.274f)
                    curveTo(19.62f, 43.708f, 20.084f, 43.59f, 20.084f, 43.071f)
                    horizontalLineTo(20.076f)
                    close()
                }
                path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin,
                        strokeLineMiter = 4.0f, pathFillType = DefaultFillType) {
                    // Closed polygon over x 10.174 to 15.238 and y 39.375 to 44.778, with two
                    // diagonal edges joining the vertical sides.
                    moveTo(10.174f, 39.375f)
                    horizontalLineTo(11.44f)
                    lineTo(14.051f, 42.867f)
                    verticalLineTo(39.375f)
                    horizontalLineTo(15.238f)
                    verticalLineTo(44.778f)
                    horizontalLineTo(13.972f)
                    lineTo(11.361f, 41.27f)
                    verticalLineTo(44.778f)
                    horizontalLineTo(10.174f)
                    verticalLineTo(39.375f)
                    close()
                }
                path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin,
                        strokeLineMiter = 4.0f, pathFillType = DefaultFillType) {
                    // Closed polygon with a left stem at x 35.371 to 36.519 and three bars
                    // reaching right, with bar edges at y 40.46, 41.412, 42.489 and 43.638.
                    moveTo(39.964f, 43.638f)
                    verticalLineTo(44.778f)
                    horizontalLineTo(35.371f)
                    verticalLineTo(39.375f)
                    horizontalLineTo(39.893f)
                    verticalLineTo(40.46f)
                    horizontalLineTo(36.519f)
                    verticalLineTo(41.412f)
                    horizontalLineTo(39.413f)
                    verticalLineTo(42.489f)
                    horizontalLineTo(36.519f)
                    verticalLineTo(43.638f)
                    horizontalLineTo(39.964f)
                    close()
                }
                path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin,
                        strokeLineMiter = 4.0f, pathFillType = DefaultFillType) {
                    // The same outline as the path at x 10.174 shifted right by 19.127: for
                    // example 11.44 + 19.127 = 30.567 and 14.051 + 19.127 = 33.178. Changing one
                    // shape without the other makes the two differ.
                    moveTo(29.301f, 39.375f)
                    horizontalLineTo(30.567f)
                    lineTo(33.178f, 42.867f)
                    verticalLineTo(39.375f)
                    horizontalLineTo(34.366f)
                    verticalLineTo(44.778f)
                    horizontalLineTo(33.099f)
                    lineTo(30.488f, 41.27f)
                    verticalLineTo(44.778f)
                    horizontalLineTo(29.301f)
                    verticalLineTo(39.375f)
                    close()
                }
                path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin,
                        strokeLineMiter = 4.0f, pathFillType = DefaultFillType) {
                    // Zigzag polygon from x 40.389 to 47.899. Its top vertices sit at y 39.375 and
                    // its inner points at y 42.89 and 41.373.
                    moveTo(46.775f, 39.375f)
                    lineTo(45.776f, 42.89f)
                    lineTo(44.761f, 39.375f)
                    horizontalLineTo(43.527f)
                    lineTo(42.504f, 42.89f)
                    lineTo(41.513f, 39.375f)
                    horizontalLineTo(40.389f)
                    lineTo(41.875f, 44.778f)
                    horizontalLineTo(43.078f)
                    lineTo(44.14f, 41.373f)
                    lineTo(45.202f, 44.778f)
                    horizontalLineTo(46.413f)
                    lineTo(47.899f, 39.375f)
                    horizontalLineTo(46.775f)
                    close()
                }
            }
            // Clip rectangle spans x 9.959 to 53.036 and y 12.199 to 12.199 + 24.982 = 37.181. The
            // yellow and green shapes have flat bottom edges at exactly y 37.181, so they sit on
            // the clip boundary.
            group(clipPathData = PathData {
                moveTo(9.959f, 12.199f)
                horizontalLineToRelative(43.077f)
                verticalLineToRelative(24.982f)
                horizontalLineToRelative(-43.077f)
                close()
            }) {
                // Each of the six colored shapes has a tip near the horizontal center 31.5. The
                // shapes come in roughly mirrored left and right pairs.
                path(fill = SolidColor(Color(0xFF6E55DC)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin,
                        strokeLineMiter = 4.0f, pathFillType = DefaultFillType) {
                    // The path has no close() call; it ends at (40.726, 18.322), just 0.016 above
                    // its start, and filling treats the open contour as closed. Its narrow tip at
                    // (34.489, 32.572) sits about 2.99 right of center.
                    moveTo(40.726f, 18.338f)
                    lineTo(34.489f, 32.572f)
                    lineTo(32.712f, 20.201f)
                    curveTo(32.484f, 18.518f, 35.347f, 17.48f, 35.347f, 17.48f)
                    curveTo(35.087f, 16.898f, 34.183f, 16.906f, 34.183f, 16.906f)
                    horizontalLineTo(32.248f)
                    curveTo(31.941f, 13.863f, 34.702f, 11.645f, 37.682f, 12.321f)
                    curveTo(40.616f, 12.974f, 41.677f, 16.159f, 40.726f, 18.322f)
                }
                // Left member of the bottom pair: the flat top runs from the tip at (29.142,
                // 37.181), about 2.36 left of center, to a rounded end near x 10.
                path(fill = SolidColor(Color(0xFFFCCC12)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin,
                        strokeLineMiter = 4.0f, pathFillType = DefaultFillType) {
                    moveTo(29.142f, 37.181f)
                    lineTo(16.992f, 29.08f)
                    curveTo(13.901f, 27.012f, 10.842f, 29.12f, 10.189f, 31.298f)
                    curveTo(9.229f, 34.507f, 11.376f, 37.181f, 14.734f, 37.181f)
                    horizontalLineTo(29.142f)
                    close()
                }
                // This shape mirrors the one above it: its tip at (28.513, 32.566) is about 2.99
                // left of center, and its rounded top sits near y 12.3.
                path(fill = SolidColor(Color(0xFFEF1541)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin,
                        strokeLineMiter = 4.0f, pathFillType = DefaultFillType) {
                    moveTo(30.739f, 17.113f)
                    curveTo(31.187f, 13.967f, 28.372f, 11.647f, 25.32f, 12.331f)
                    curveTo(22.387f, 12.984f, 21.325f, 16.177f, 22.277f, 18.332f)
                    lineTo(28.513f, 32.566f)
                    lineTo(30.739f, 17.105f)
                    verticalLineTo(17.113f)
                    close()
                }
                // Left member of the middle pair, running from a tip near (28.0, 34.9) to a
                // rounded end near (14.9, 19.6). The final horizontalLineTo adds only a 0.007-unit
                // segment before close().
                path(fill = SolidColor(Color(0xFFFF7112)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin,
                        strokeLineMiter = 4.0f, pathFillType = DefaultFillType) {
                    moveTo(28.017f, 34.907f)
                    lineTo(22.033f, 21.278f)
                    curveTo(20.633f, 18.117f, 16.921f, 17.723f, 14.876f, 19.579f)
                    curveTo(13.437f, 20.885f, 12.312f, 24.448f, 15.536f, 26.594f)
                    lineTo(28.01f, 34.907f)
                    horizontalLineTo(28.017f)
                    close()
                }
                // Right counterpart of the yellow shape: the tip at (33.861, 37.181) is about 2.36
                // right of center and the rounded end is near x 53.
                path(fill = SolidColor(Color(0xFF05AC3F)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin,
                        strokeLineMiter = 4.0f, pathFillType = DefaultFillType) {
                    moveTo(48.261f, 37.181f)
                    curveTo(51.619f, 37.181f, 53.766f, 34.507f, 52.807f, 31.299f)
                    curveTo(52.162f, 29.12f, 49.103f, 27.02f, 46.012f, 29.081f)
                    lineTo(33.861f, 37.181f)
                    horizontalLineTo(48.261f)
                    close()
                }
                // Right counterpart of the orange shape: the tip at (34.994, 34.907) is about 3.49
                // right of center, versus about 3.48 for the left tip at 28.017.
                path(fill = SolidColor(Color(0xFF069DE0)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin,
                        strokeLineMiter = 4.0f, pathFillType = DefaultFillType) {
                    moveTo(47.467f, 26.594f)
                    curveTo(50.692f, 24.44f, 49.575f, 20.885f, 48.128f, 19.579f)
                    curveTo(46.075f, 17.723f, 42.371f, 18.117f, 40.971f, 21.278f)
                    lineTo(34.994f, 34.907f)
                    lineTo(47.467f, 26.594f)
                    close()
                }
            }
        }
        .build()
        // The assignment just above always stores a non-null vector, so this read returns the
        // freshly built image.
        return _LogoBrareLia!!
    }

/**
 * Top-level cache shared by every access to the property; it holds null until the first getter
 * call and keeps the built vector afterward, with no code path that clears it.
 */
private var _LogoBrareLia: ImageVector? = null
