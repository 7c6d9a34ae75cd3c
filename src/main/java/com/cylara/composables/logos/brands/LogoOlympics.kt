/*
 * Builds a vector logo once and then serves it from a file-level cache. The first read of the
 * getter fills an ImageVector.Builder in a fixed order: a filled disc, a clipped group of black
 * looped outlines, and a second clipped group holding a white backing shape under six coloured
 * petal shapes. Later paths paint over earlier ones, so this order sets the layering. The finished
 * ImageVector is stored in the private nullable property, and each later read returns that same
 * instance.
 */
package com.cylara.composables.logos.brands

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.PathData
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Extension getter on BrandLogos that returns the cached vector if there is one. Otherwise it
 * builds the vector, stores it and returns it, so the path work runs only while the cache is still
 * null.
 */
val BrandLogos.LogoOlympics: ImageVector
    get() {
        // Early return on a filled cache. The `!!` cannot throw here because the null check on the
        // line above has just passed.
        if (_LogoOlympics != null) {
            return _LogoOlympics!!
        }
        // Default size and viewport are both 70, so at the default size one viewport unit maps to
        // one dp. A larger requested size scales all coordinates below evenly.
        _LogoOlympics = Builder(name = "LogoOlympics", defaultWidth = 70.0.dp, defaultHeight =
                70.0.dp, viewportWidth = 70.0f, viewportHeight = 70.0f).apply {
            // Stroke is null, so only the fill draws, and the stroke width, cap, join and miter
            // values have no visible effect. The same holds for every path in this builder.
            path(fill = SolidColor(Color(0xFFD7D7D7)), fillAlpha = 1.0f, stroke = null,
                    strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                    NonZero) {
                // Traces a full circle as four quarter arcs of radius 34.131, centred at (35.117,
                // 35.047). For example, the top point y = 35.047 − 34.131 = 0.916 and the right
                // point x = 35.117 + 34.131 = 69.248, so the disc stays inside the 70×70 viewport.
                // Each lineTo repeats the point the arc already reached.
                moveTo(35.117f, 0.916f)
                lineTo(35.117f, 0.916f)
                // Each arc uses a large-arc flag of false and a sweep flag of true, so it takes
                // the short clockwise quarter to the next compass point of the circle.
                arcTo(34.131f, 34.131f, 0.0f, false, true, 69.248f, 35.047f)
                lineTo(69.248f, 35.047f)
                arcTo(34.131f, 34.131f, 0.0f, false, true, 35.117f, 69.179f)
                lineTo(35.117f, 69.179f)
                arcTo(34.131f, 34.131f, 0.0f, false, true, 0.985f, 35.047f)
                lineTo(0.985f, 35.047f)
                arcTo(34.131f, 34.131f, 0.0f, false, true, 35.117f, 0.916f)
                close()
            }
            group(clipPathData = PathData {
                moveTo(20.002f, 37.857f)
                horizontalLineTo(50.52f)
                verticalLineTo(51.91f)
                horizontalLineTo(20.002f)
                verticalLineTo(37.857f)
                close()
            }) {
                path(fill = SolidColor(Color(0xFF000000)), fillAlpha = 1.0f, stroke = null,
                        strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                        EvenOdd) {
                    // First inner hole, around the loop centred near (45.7, 42.674). Its top is at
                    // 38.659 and its bottom at 46.692, giving an inner radius of about 4.02. The
                    // outer silhouette top there is 37.857, so the visible band is about 0.8 units
                    // thick.
                    moveTo(45.7f, 46.692f)
                    curveTo(45.558f, 46.692f, 45.418f, 46.682f, 45.279f, 46.667f)
                    curveTo(45.102f, 44.622f, 43.645f, 42.944f, 41.716f, 42.433f)
                    verticalLineTo(42.432f)
                    curveTo(41.709f, 42.432f, 41.702f, 42.429f, 41.695f, 42.427f)
                    horizontalLineTo(41.694f)
                    curveTo(41.822f, 40.324f, 43.567f, 38.659f, 45.7f, 38.659f)
                    curveTo(47.918f, 38.659f, 49.716f, 40.457f, 49.716f, 42.674f)
                    curveTo(49.716f, 44.893f, 47.918f, 46.692f, 45.7f, 46.692f)
                    close()
                    // Inner hole of the lower loop centred near x 40.483, spanning y
                    // 43.077–51.109. The lower loops sit about 4.4 units below the upper row
                    // (42.674), which makes upper and lower loops overlap.
                    moveTo(40.483f, 51.109f)
                    curveTo(38.354f, 51.109f, 36.612f, 49.45f, 36.476f, 47.355f)
                    curveTo(36.475f, 47.349f, 36.476f, 47.345f, 36.475f, 47.338f)
                    curveTo(38.418f, 46.834f, 39.882f, 45.152f, 40.062f, 43.099f)
                    curveTo(40.199f, 43.085f, 40.339f, 43.077f, 40.483f, 43.077f)
                    curveTo(40.625f, 43.077f, 40.765f, 43.085f, 40.904f, 43.099f)
                    curveTo(41.084f, 45.152f, 42.547f, 46.837f, 44.491f, 47.338f)
                    curveTo(44.362f, 49.443f, 42.618f, 51.109f, 40.483f, 51.109f)
                    close()
                    moveTo(34.841f, 46.667f)
                    curveTo(34.664f, 44.634f, 33.224f, 42.966f, 31.311f, 42.443f)
                    curveTo(31.307f, 42.44f, 31.299f, 42.438f, 31.294f, 42.438f)
                    curveTo(31.28f, 42.435f, 31.268f, 42.432f, 31.254f, 42.427f)
                    curveTo(31.382f, 40.324f, 33.129f, 38.659f, 35.263f, 38.659f)
                    curveTo(37.396f, 38.659f, 39.14f, 40.324f, 39.27f, 42.427f)
                    curveTo(37.337f, 42.928f, 35.875f, 44.598f, 35.685f, 46.639f)
                    curveTo(35.682f, 46.649f, 35.682f, 46.658f, 35.682f, 46.667f)
                    curveTo(35.546f, 46.682f, 35.405f, 46.692f, 35.263f, 46.692f)
                    curveTo(35.12f, 46.692f, 34.98f, 46.682f, 34.841f, 46.667f)
                    close()
                    moveTo(30.041f, 51.109f)
                    curveTo(27.908f, 51.109f, 26.164f, 49.446f, 26.035f, 47.345f)
                    verticalLineTo(47.338f)
                    curveTo(27.976f, 46.837f, 29.44f, 45.152f, 29.618f, 43.099f)
                    curveTo(29.758f, 43.085f, 29.899f, 43.077f, 30.041f, 43.077f)
                    curveTo(30.174f, 43.077f, 30.307f, 43.085f, 30.437f, 43.097f)
                    curveTo(30.446f, 43.097f, 30.454f, 43.099f, 30.462f, 43.099f)
                    curveTo(30.64f, 45.152f, 32.106f, 46.837f, 34.049f, 47.338f)
                    curveTo(33.921f, 49.443f, 32.175f, 51.109f, 30.041f, 51.109f)
                    close()
                    // Inner hole of the leftmost upper loop, centred at (24.822, 42.674). The
                    // three upper loop centres are about 10.44 apart, for example 35.263 − 24.822,
                    // and the two lower ones sit midway between them.
                    moveTo(20.807f, 42.674f)
                    curveTo(20.807f, 40.457f, 22.603f, 38.659f, 24.822f, 38.659f)
                    curveTo(26.956f, 38.659f, 28.7f, 40.324f, 28.828f, 42.427f)
                    curveTo(26.904f, 42.928f, 25.447f, 44.584f, 25.246f, 46.614f)
                    curveTo(25.245f, 46.632f, 25.244f, 46.649f, 25.242f, 46.667f)
                    curveTo(25.104f, 46.682f, 24.964f, 46.692f, 24.822f, 46.692f)
                    curveTo(22.603f, 46.692f, 20.807f, 44.893f, 20.807f, 42.674f)
                    close()
                    // Four lens subpaths, one in each upper/lower overlap. Each lens lies inside
                    // an already punched hole, so even-odd refills it and the band of one loop
                    // shows across the other.
                    moveTo(26.073f, 46.463f)
                    curveTo(26.31f, 44.962f, 27.377f, 43.738f, 28.791f, 43.277f)
                    curveTo(28.563f, 44.788f, 27.491f, 46.023f, 26.071f, 46.489f)
                    curveTo(26.073f, 46.482f, 26.073f, 46.473f, 26.073f, 46.463f)
                    close()
                    moveTo(34.011f, 46.489f)
                    curveTo(32.591f, 46.023f, 31.517f, 44.788f, 31.292f, 43.277f)
                    curveTo(32.712f, 43.741f, 33.784f, 44.976f, 34.011f, 46.489f)
                    close()
                    moveTo(36.515f, 46.463f)
                    curveTo(36.752f, 44.962f, 37.819f, 43.738f, 39.233f, 43.277f)
                    curveTo(39.006f, 44.788f, 37.935f, 46.023f, 36.513f, 46.489f)
                    curveTo(36.514f, 46.482f, 36.514f, 46.473f, 36.515f, 46.463f)
                    close()
                    moveTo(44.452f, 46.489f)
                    curveTo(43.032f, 46.026f, 41.96f, 44.788f, 41.732f, 43.277f)
                    curveTo(43.153f, 43.741f, 44.225f, 44.978f, 44.452f, 46.489f)
                    close()
                    // Outer silhouette of all five loops as one closed contour. It starts at the
                    // top of the right loop and runs anticlockwise across the top dips between
                    // loops, down the left side, and back along the bottom.
                    moveTo(45.701f, 37.857f)
                    curveTo(43.169f, 37.857f, 41.095f, 39.811f, 40.9f, 42.293f)
                    curveTo(40.891f, 42.291f, 40.883f, 42.289f, 40.876f, 42.289f)
                    curveTo(40.745f, 42.282f, 40.614f, 42.272f, 40.482f, 42.272f)
                    curveTo(40.34f, 42.272f, 40.201f, 42.282f, 40.064f, 42.293f)
                    curveTo(39.868f, 39.811f, 37.793f, 37.857f, 35.262f, 37.857f)
                    curveTo(32.729f, 37.857f, 30.654f, 39.811f, 30.458f, 42.293f)
                    curveTo(30.453f, 42.293f, 30.448f, 42.291f, 30.444f, 42.291f)
                    curveTo(30.421f, 42.289f, 30.4f, 42.287f, 30.378f, 42.284f)
                    horizontalLineTo(30.347f)
                    curveTo(30.248f, 42.277f, 30.146f, 42.272f, 30.041f, 42.272f)
                    curveTo(29.9f, 42.272f, 29.761f, 42.282f, 29.623f, 42.293f)
                    curveTo(29.427f, 39.811f, 27.352f, 37.857f, 24.821f, 37.857f)
                    curveTo(22.16f, 37.857f, 20.002f, 40.013f, 20.002f, 42.674f)
                    curveTo(20.002f, 45.337f, 22.16f, 47.492f, 24.821f, 47.492f)
                    curveTo(24.961f, 47.492f, 25.102f, 47.485f, 25.237f, 47.473f)
                    curveTo(25.237f, 47.475f, 25.239f, 47.478f, 25.239f, 47.48f)
                    curveTo(25.239f, 47.494f, 25.239f, 47.509f, 25.241f, 47.526f)
                    lineTo(25.241f, 47.523f)
                    curveTo(25.46f, 49.982f, 27.525f, 51.91f, 30.041f, 51.91f)
                    curveTo(32.574f, 51.91f, 34.648f, 49.956f, 34.843f, 47.473f)
                    curveTo(34.981f, 47.485f, 35.12f, 47.492f, 35.262f, 47.492f)
                    curveTo(35.402f, 47.492f, 35.541f, 47.485f, 35.679f, 47.473f)
                    curveTo(35.679f, 47.48f, 35.679f, 47.488f, 35.679f, 47.492f)
                    curveTo(35.884f, 49.966f, 37.956f, 51.91f, 40.482f, 51.91f)
                    curveTo(43.014f, 51.91f, 45.088f, 49.956f, 45.284f, 47.473f)
                    curveTo(45.421f, 47.485f, 45.561f, 47.492f, 45.701f, 47.492f)
                    curveTo(48.363f, 47.492f, 50.52f, 45.337f, 50.52f, 42.674f)
                    curveTo(50.52f, 40.013f, 48.363f, 37.857f, 45.701f, 37.857f)
                    close()
                }
            }
            group(clipPathData = PathData {
                moveTo(20.256f, 18.27f)
                horizontalLineTo(50.263f)
                verticalLineTo(36.538f)
                horizontalLineTo(20.256f)
                verticalLineTo(18.27f)
                close()
            }) {
                // Near-white backing drawn before the coloured petals. The petals then paint over
                // it, and the white that stays uncovered shows as gaps and an outline around them.
                path(fill = SolidColor(Color(0xFFFEFEFE)), fillAlpha = 1.0f, stroke = null,
                        strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                        EvenOdd) {
                    // Outline of the backing shape: lobed arcs run clockwise from the top middle
                    // around the six petal positions, and a straight base at y ≈ 36.54 joins them.
                    moveTo(35.226f, 20.262f)
                    curveTo(35.636f, 19.585f, 36.322f, 18.879f, 37.06f, 18.583f)
                    curveTo(38.327f, 18.001f, 40.035f, 18.249f, 41.075f, 19.165f)
                    curveTo(42.079f, 20.073f, 42.587f, 21.319f, 42.349f, 22.716f)
                    curveTo(42.596f, 22.67f, 42.844f, 22.51f, 43.106f, 22.423f)
                    curveTo(44.66f, 21.985f, 46.308f, 22.461f, 47.306f, 23.797f)
                    curveTo(48.06f, 24.749f, 48.253f, 26.232f, 47.803f, 27.381f)
                    curveTo(47.577f, 27.963f, 47.197f, 28.485f, 46.703f, 28.929f)
                    lineTo(46.754f, 28.978f)
                    curveTo(48.204f, 29.049f, 49.626f, 30.173f, 50.069f, 31.554f)
                    curveTo(50.542f, 32.948f, 50.125f, 34.435f, 49.105f, 35.454f)
                    curveTo(48.272f, 36.275f, 47.207f, 36.561f, 46.015f, 36.537f)
                    // Flat bottom edge of the backing shape, running from x 46.015 back to 24.43
                    // at the base of the fan.
                    horizontalLineTo(24.43f)
                    curveTo(22.656f, 36.576f, 21.288f, 35.788f, 20.548f, 34.214f)
                    curveTo(19.972f, 32.859f, 20.255f, 31.128f, 21.339f, 30.101f)
                    curveTo(22.014f, 29.385f, 22.869f, 29.093f, 23.792f, 28.945f)
                    curveTo(22.751f, 27.983f, 22.246f, 26.656f, 22.54f, 25.238f)
                    curveTo(22.751f, 24.088f, 23.732f, 22.924f, 24.855f, 22.523f)
                    curveTo(25.848f, 22.129f, 27.189f, 22.198f, 28.098f, 22.732f)
                    lineTo(28.133f, 22.695f)
                    curveTo(27.857f, 21.129f, 28.554f, 19.72f, 29.85f, 18.854f)
                    curveTo(31.004f, 18.074f, 32.856f, 18.092f, 33.993f, 18.924f)
                    curveTo(34.497f, 19.237f, 34.919f, 19.77f, 35.226f, 20.262f)
                    close()
                }
                // Upper-right petal. Its narrow end at (37.267, 32.31) points down toward the
                // shared base area near x 35, where all six petals converge.
                path(fill = SolidColor(Color(0xFF5A5A96)), fillAlpha = 1.0f, stroke = null,
                        strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                        EvenOdd) {
                    moveTo(41.339f, 20.845f)
                    curveTo(41.795f, 21.778f, 41.532f, 23.007f, 41.043f, 23.845f)
                    // Straight flank toward the petal tip. The lineTo segments here, and in the
                    // other petals, give the tapered end, while the curves form the rounded outer
                    // end.
                    lineTo(37.298f, 32.275f)
                    lineTo(37.267f, 32.31f)
                    lineTo(35.909f, 23.761f)
                    curveTo(35.799f, 22.943f, 36.682f, 22.592f, 37.194f, 22.197f)
                    curveTo(37.172f, 22.077f, 37.034f, 22.081f, 36.951f, 22.027f)
                    lineTo(35.687f, 22.013f)
                    lineTo(35.65f, 21.973f)
                    curveTo(35.654f, 20.913f, 36.229f, 19.931f, 37.194f, 19.417f)
                    curveTo(38.205f, 18.832f, 39.631f, 18.993f, 40.507f, 19.739f)
                    curveTo(40.861f, 20.057f, 41.165f, 20.429f, 41.339f, 20.845f)
                    close()
                }
                // Upper-left petal, tapering to (33.264, 32.291), about 4 units left of the
                // upper-right tip.
                path(fill = SolidColor(Color(0xFFB32946)), fillAlpha = 1.0f, stroke = null,
                        strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                        EvenOdd) {
                    moveTo(34.437f, 20.549f)
                    curveTo(34.739f, 21.116f, 34.92f, 21.761f, 34.812f, 22.472f)
                    lineTo(33.284f, 32.259f)
                    curveTo(33.29f, 32.276f, 33.278f, 32.286f, 33.264f, 32.291f)
                    lineTo(32.873f, 31.506f)
                    lineTo(29.043f, 22.956f)
                    curveTo(28.683f, 21.853f, 29.018f, 20.703f, 29.816f, 19.915f)
                    curveTo(30.624f, 19.093f, 31.958f, 18.871f, 33.01f, 19.319f)
                    curveTo(33.572f, 19.559f, 34.102f, 20.005f, 34.437f, 20.549f)
                    close()
                }
                // Right-hand petal, narrowing to (37.317, 34.373), lower than the upper pair so
                // the tips stack toward the base.
                path(fill = SolidColor(Color(0xFF008CC3)), fillAlpha = 1.0f, stroke = null,
                        strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                        EvenOdd) {
                    moveTo(46.879f, 24.673f)
                    curveTo(47.393f, 25.551f, 47.276f, 26.881f, 46.706f, 27.694f)
                    curveTo(46.349f, 28.268f, 45.761f, 28.553f, 45.272f, 28.93f)
                    lineTo(37.339f, 34.373f)
                    horizontalLineTo(37.317f)
                    lineTo(37.406f, 34.113f)
                    lineTo(41.613f, 24.624f)
                    curveTo(42.242f, 23.504f, 43.442f, 22.937f, 44.715f, 23.108f)
                    curveTo(45.588f, 23.266f, 46.457f, 23.833f, 46.879f, 24.673f)
                    close()
                }
                // Left-hand petal, tapering to (33.162, 34.369), nearly level with the right-hand
                // tip.
                path(fill = SolidColor(Color(0xFFE06427)), fillAlpha = 1.0f, stroke = null,
                        strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                        EvenOdd) {
                    moveTo(28.859f, 24.622f)
                    lineTo(33.233f, 34.369f)
                    horizontalLineTo(33.162f)
                    lineTo(24.341f, 28.29f)
                    curveTo(23.444f, 27.536f, 23.08f, 26.403f, 23.381f, 25.256f)
                    curveTo(23.609f, 24.398f, 24.322f, 23.596f, 25.169f, 23.28f)
                    curveTo(26.554f, 22.77f, 28.12f, 23.31f, 28.859f, 24.622f)
                    close()
                }
                // Lower-right petal lying almost flat along the base. Its start x 49.179 and the
                // lower-left petal's 21.328 average 35.25, so these two are mirror images about
                // that vertical line.
                path(fill = SolidColor(Color(0xFF12A74A)), fillAlpha = 1.0f, stroke = null,
                        strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                        EvenOdd) {
                    moveTo(49.179f, 31.554f)
                    curveTo(49.615f, 32.482f, 49.442f, 33.754f, 48.814f, 34.546f)
                    curveTo(48.191f, 35.302f, 47.357f, 35.713f, 46.38f, 35.686f)
                    // Flat bottom edge at y ≈ 35.69, which sits just above the backing shape's
                    // base at 36.54 and leaves a strip of white below.
                    lineTo(36.975f, 35.695f)
                    lineTo(44.853f, 30.215f)
                    curveTo(45.625f, 29.718f, 46.794f, 29.628f, 47.631f, 30.03f)
                    curveTo(48.283f, 30.282f, 48.893f, 30.918f, 49.179f, 31.554f)
                    close()
                }
                // Lower-left petal, mirrored from the lower-right one. Each x equals 70.5 minus
                // the matching x there, for example 70.5 − 49.179 = 21.321 ≈ 21.328.
                path(fill = SolidColor(Color(0xFFEEB326)), fillAlpha = 1.0f, stroke = null,
                        strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                        EvenOdd) {
                    moveTo(21.328f, 31.554f)
                    curveTo(20.887f, 32.482f, 21.06f, 33.754f, 21.688f, 34.546f)
                    curveTo(22.314f, 35.302f, 23.147f, 35.713f, 24.124f, 35.686f)
                    // Bottom edge ends at x 33.532, so a gap of about 3.4 units to the other
                    // petal's 36.975 remains under the fan's centre.
                    lineTo(33.532f, 35.695f)
                    lineTo(25.651f, 30.215f)
                    curveTo(24.882f, 29.718f, 23.711f, 29.628f, 22.87f, 30.03f)
                    curveTo(22.222f, 30.282f, 21.612f, 30.918f, 21.328f, 31.554f)
                    close()
                }
            }
        }
        .build()
        // Returns the value just assigned, so the `!!` always succeeds on this path.
        return _LogoOlympics!!
    }

/**
 * Suppresses the naming inspection for the underscore-prefixed backing property. The property
 * stays private so only the getter above reads or writes the cache.
 */
@Suppress("ObjectPropertyName")
private var _LogoOlympics: ImageVector? = null
