/*
 * Builds a 63 by 63 dp vector image the first time the LogoNbcSports extension property on
 * BrandLogos is read, then stores it in the file-private _logoNbcSports field so later reads
 * return that same ImageVector instance. The builder first fills a light gray circle that covers
 * the whole viewport. It then draws black even-odd shapes inside one outer rectangular clip: six
 * rounded shapes fanning out around the middle of the image, followed by two larger compound
 * outlines across the lower half, each under its own inner clip rectangle. Commands are painted in
 * the order they are emitted, so the circle comes first and stays behind every black shape.
 */
package com.cylara.composables.logos.brands

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathData
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * The getter is the only code that assigns the cache, because the field is private to this file.
 * Every read after the first returns the cached object without rebuilding it, so callers can
 * compare instances and get the same one each time.
 */
val BrandLogos.LogoNbcSports: ImageVector
    get() {
        // A null field means nothing has been built yet; any non-null value is a finished image
        // from an earlier read.
        if (_logoNbcSports != null) {
            // The !! is required because Kotlin will not smart-cast a mutable top-level property.
            // The compiler treats it as a value that could change between the null check and this
            // read.
            return _logoNbcSports!!
        }
        // With the viewport equal to the default size, one path unit maps to exactly 1 dp at 63
        // dp. Drawn at 126 dp, every coordinate below doubles, so a point at x 31.5 lands 63 dp
        // from the left. The apply block adds paths and groups to the builder, and the chained
        // build() turns them into the immutable ImageVector that is cached.
        _logoNbcSports = ImageVector.Builder(name = "LogoNbcSports", defaultWidth = 63.0.dp, defaultHeight =
                63.0.dp, viewportWidth = 63.0f, viewportHeight = 63.0f).apply {
            // Background disc. The colour's alpha byte is FF, so it is fully opaque. Because
            // stroke is null, the width, cap, join and miter arguments have no visible effect on
            // this or any later path.
            path(fill = SolidColor(Color(0xFFE6E6E6)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                    pathFillType = DefaultFillType) {
                // The outline starts at the top centre, (31.5, 0), which is half the 63-unit
                // viewport across and on the top edge.
                moveTo(31.5f, 0.0f)
                // This segment starts and ends at the same point, so it adds no length. The same
                // holds for each lineTo that follows an arc here, because every arc ends exactly
                // where the next line goes.
                lineTo(31.5f, 0.0f)
                // Each arcTo has radius 31.5, no rotation, the small-arc flag and the sweep flag
                // set, and so traces a clockwise quarter circle around (31.5, 31.5). This one runs
                // from the top centre to the right centre, (63, 31.5).
                arcTo(31.5f, 31.5f, 0.0f, false, true, 63.0f, 31.5f)
                lineTo(63.0f, 31.5f)
                // Second quarter, from the right centre down to the bottom centre.
                arcTo(31.5f, 31.5f, 0.0f, false, true, 31.5f, 63.0f)
                lineTo(31.5f, 63.0f)
                // Third quarter, from the bottom centre to the left centre.
                arcTo(31.5f, 31.5f, 0.0f, false, true, 0.0f, 31.5f)
                lineTo(0.0f, 31.5f)
                // Fourth quarter, which returns to the start point and completes a full circle
                // touching all four viewport edges.
                arcTo(31.5f, 31.5f, 0.0f, false, true, 31.5f, 0.0f)
                close()
            }
            // Outer clip for every black shape. It starts at (10.938, 17.4) and moves by 41.125
            // across and 30.55 down, so it spans x 10.938 to 52.063 and y 17.4 to 47.95. Anything
            // drawn outside that box is not painted, even though the gray disc is larger.
            group(clipPathData = PathData {
                moveTo(10.938f, 17.4f)
                horizontalLineToRelative(41.125f)
                verticalLineToRelative(30.55f)
                horizontalLineToRelative(-41.125f)
                close()
            }) {
                // This inner clip applies only to the single path nested in it. Its bounds, x
                // 31.86 to 37.508 and y 17.819 to 30.674, intersect with the outer clip. The five
                // paths after this group are limited by the outer rectangle alone.
                group(clipPathData = PathData {
                    moveTo(31.86f, 17.819f)
                    horizontalLineTo(37.508f)
                    verticalLineTo(30.674f)
                    horizontalLineTo(31.86f)
                    verticalLineTo(17.819f)
                    close()
                }) {
                    // EvenOdd fills a region only where a ray crosses the outline an odd number of
                    // times. For a single closed outline that does not cross itself, this gives
                    // the same result as nonzero filling.
                    path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                            strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                            pathFillType = PathFillType.EvenOdd) {
                        // Top shape of the fan. Its outline goes down from the upper right to a
                        // narrow tip near (33.4, 30.674) and then curves back up over the rounded
                        // top.
                        moveTo(37.283f, 19.549f)
                        curveTo(37.719f, 20.454f, 37.467f, 21.644f, 37.0f, 22.459f)
                        // These two lines form the lower tip, which points toward the middle of
                        // the fan.
                        lineTo(33.429f, 30.64f)
                        lineTo(33.4f, 30.674f)
                        lineTo(32.106f, 22.378f)
                        curveTo(32.0f, 21.585f, 32.841f, 21.245f, 33.332f, 20.861f)
                        curveTo(33.31f, 20.743f, 33.18f, 20.748f, 33.098f, 20.695f)
                        // Its leftmost point, x 31.86, matches the inner clip's left edge.
                        lineTo(31.895f, 20.681f)
                        lineTo(31.86f, 20.644f)
                        curveTo(31.864f, 19.616f, 32.411f, 18.663f, 33.332f, 18.164f)
                        curveTo(34.295f, 17.597f, 35.654f, 17.749f, 36.49f, 18.476f)
                        curveTo(36.828f, 18.786f, 37.116f, 19.145f, 37.283f, 19.549f)
                        close()
                    }
                }
                // Shape just left of the top one. Its tip at (29.584, 30.656) sits about 3.8 units
                // left of the top shape's tip, leaving a gray gap between them.
                path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.EvenOdd) {
                    moveTo(30.7f, 19.261f)
                    curveTo(30.99f, 19.81f, 31.162f, 20.437f, 31.058f, 21.127f)
                    lineTo(29.602f, 30.624f)
                    curveTo(29.607f, 30.64f, 29.596f, 30.65f, 29.584f, 30.656f)
                    lineTo(29.208f, 29.894f)
                    lineTo(25.558f, 21.596f)
                    curveTo(25.216f, 20.526f, 25.534f, 19.41f, 26.295f, 18.647f)
                    curveTo(27.064f, 17.849f, 28.337f, 17.632f, 29.34f, 18.067f)
                    curveTo(29.877f, 18.3f, 30.383f, 18.732f, 30.7f, 19.261f)
                    close()
                }
                // Upper right shape. It narrows to a point at about (33.45, 32.67), just below and
                // to the right of the top shapes' tips.
                path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.EvenOdd) {
                    moveTo(42.563f, 23.262f)
                    curveTo(43.054f, 24.114f, 42.943f, 25.403f, 42.399f, 26.195f)
                    curveTo(42.06f, 26.75f, 41.497f, 27.026f, 41.032f, 27.392f)
                    lineTo(33.468f, 32.675f)
                    horizontalLineTo(33.447f)
                    lineTo(33.533f, 32.421f)
                    lineTo(37.542f, 23.215f)
                    curveTo(38.141f, 22.128f, 39.286f, 21.577f, 40.501f, 21.743f)
                    curveTo(41.332f, 21.897f, 42.161f, 22.447f, 42.563f, 23.262f)
                    close()
                }
                // Upper left shape, which roughly mirrors the previous one. Its tip is at about
                // (29.5, 32.67), at the same height as the right tip.
                path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.EvenOdd) {
                    moveTo(25.383f, 23.215f)
                    lineTo(29.553f, 32.674f)
                    horizontalLineTo(29.484f)
                    lineTo(21.072f, 26.775f)
                    curveTo(20.216f, 26.042f, 19.87f, 24.942f, 20.16f, 23.831f)
                    curveTo(20.377f, 22.998f, 21.058f, 22.219f, 21.861f, 21.911f)
                    curveTo(23.184f, 21.418f, 24.678f, 21.942f, 25.383f, 23.215f)
                    close()
                }
                // Lower right shape. Instead of a point, it ends in a flat edge along y 33.95,
                // from x 33.121 to about 42.09.
                path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.EvenOdd) {
                    moveTo(44.758f, 29.94f)
                    curveTo(45.174f, 30.838f, 45.01f, 32.075f, 44.411f, 32.843f)
                    curveTo(43.817f, 33.575f, 43.021f, 33.976f, 42.089f, 33.949f)
                    lineTo(33.121f, 33.955f)
                    lineTo(40.633f, 28.639f)
                    curveTo(41.369f, 28.158f, 42.483f, 28.07f, 43.283f, 28.459f)
                    curveTo(43.903f, 28.703f, 44.484f, 29.322f, 44.758f, 29.94f)
                    close()
                }
                // Lower left shape, the mirror of the previous one, with its flat edge along y
                // 33.95 ending at x 29.839. The two inner ends add up to 33.121 + 29.839 = 62.96.
                // That puts them about 1.64 units either side of x 31.48, close to the disc's
                // centre line at 31.5.
                path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.EvenOdd) {
                    moveTo(23.029f, 33.579f)
                    curveTo(23.1f, 33.707f, 23.158f, 33.831f, 23.207f, 33.952f)
                    lineTo(29.839f, 33.957f)
                    lineTo(22.322f, 28.639f)
                    curveTo(21.59f, 28.159f, 20.474f, 28.071f, 19.671f, 28.46f)
                    curveTo(19.053f, 28.704f, 18.471f, 29.323f, 18.201f, 29.941f)
                    curveTo(17.851f, 30.689f, 17.907f, 31.671f, 18.281f, 32.422f)
                    // This curve bends the outline up and back toward the flat edge, giving this
                    // shape a different lower edge from its right-hand mirror.
                    curveTo(18.9f, 32.332f, 19.499f, 32.285f, 20.036f, 32.283f)
                    curveTo(20.261f, 32.279f, 22.323f, 32.289f, 23.029f, 33.579f)
                    close()
                }
                // Clip for the left compound outline, spanning x 10.938 to 29.36 and y 32.773 to
                // 47.582. Its left edge equals the outer clip's left edge. A curve control point
                // further on sits at x 10.738, to the left of this boundary.
                group(clipPathData = PathData {
                    moveTo(10.938f, 32.773f)
                    horizontalLineTo(29.36f)
                    verticalLineTo(47.582f)
                    horizontalLineTo(10.938f)
                    verticalLineTo(32.773f)
                    close()
                }) {
                    // This path has two subpaths, so the even-odd rule matters here. Where the
                    // second subpath lies inside the first, that area stays unpainted and the gray
                    // disc shows through.
                    path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                            strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                            pathFillType = PathFillType.EvenOdd) {
                        // The first subpath starts and, at its close, ends at (28.571, 38.035)
                        // near the right side of the clip. It winds through the whole left outline
                        // in one continuous run.
                        moveTo(28.571f, 38.035f)
                        curveTo(28.106f, 37.668f, 27.442f, 37.956f, 27.442f, 37.956f)
                        curveTo(26.165f, 38.371f, 24.788f, 39.409f, 23.696f, 40.379f)
                        curveTo(24.196f, 39.794f, 24.764f, 39.163f, 25.408f, 38.486f)
                        curveTo(25.408f, 38.486f, 25.869f, 38.245f, 25.514f, 37.892f)
                        curveTo(25.161f, 37.537f, 24.743f, 37.203f, 24.743f, 37.203f)
                        curveTo(24.743f, 37.203f, 24.574f, 37.052f, 24.496f, 37.115f)
                        curveTo(24.415f, 37.173f, 24.475f, 37.339f, 24.489f, 37.363f)
                        curveTo(24.504f, 37.385f, 24.281f, 37.665f, 24.281f, 37.665f)
                        curveTo(24.281f, 37.665f, 24.265f, 37.68f, 24.243f, 37.704f)
                        curveTo(23.873f, 38.035f, 23.203f, 38.363f, 22.863f, 38.517f)
                        curveTo(22.133f, 38.79f, 21.196f, 39.112f, 20.189f, 39.476f)
                        curveTo(20.131f, 39.418f, 20.064f, 39.363f, 19.984f, 39.311f)
                        curveTo(18.78f, 38.544f, 15.182f, 38.48f, 13.8f, 38.374f)
                        curveTo(12.309f, 38.26f, 11.972f, 38.162f, 11.918f, 37.909f)
                        curveTo(11.844f, 37.583f, 12.315f, 37.119f, 12.989f, 36.622f)
                        curveTo(15.599f, 34.683f, 19.201f, 34.288f, 20.369f, 34.308f)
                        curveTo(21.651f, 34.33f, 22.008f, 34.482f, 22.028f, 34.579f)
                        curveTo(22.049f, 34.67f, 21.987f, 34.741f, 21.987f, 34.741f)
                        curveTo(21.781f, 34.986f, 21.498f, 35.138f, 21.194f, 35.338f)
                        curveTo(20.019f, 36.11f, 18.747f, 36.68f, 18.747f, 36.68f)
                        curveTo(18.468f, 36.947f, 19.008f, 37.012f, 19.008f, 37.012f)
                        curveTo(19.752f, 36.988f, 20.467f, 36.805f, 21.137f, 36.543f)
                        curveTo(22.524f, 36.001f, 22.858f, 35.515f, 22.898f, 35.225f)
                        curveTo(22.967f, 34.725f, 22.754f, 34.2f, 22.78f, 34.247f)
                        // Here the outline reaches its top, at about y 32.774. That is just 0.001
                        // below the clip's top edge of 32.773.
                        curveTo(22.426f, 32.711f, 20.038f, 32.774f, 20.038f, 32.774f)
                        curveTo(17.972f, 32.78f, 14.885f, 33.381f, 12.141f, 35.427f)
                        curveTo(10.738f, 36.474f, 10.949f, 37.225f, 10.949f, 37.225f)
                        curveTo(10.949f, 37.225f, 10.924f, 38.68f, 12.009f, 39.033f)
                        curveTo(12.449f, 39.177f, 12.768f, 39.254f, 13.483f, 39.326f)
                        curveTo(14.871f, 39.468f, 15.898f, 39.488f, 17.336f, 39.586f)
                        curveTo(18.184f, 39.648f, 18.773f, 39.743f, 19.172f, 39.85f)
                        curveTo(17.998f, 40.292f, 16.785f, 40.788f, 15.729f, 41.325f)
                        curveTo(14.806f, 41.796f, 13.424f, 42.585f, 12.932f, 43.216f)
                        curveTo(12.34f, 43.971f, 12.892f, 44.571f, 12.823f, 44.44f)
                        curveTo(12.911f, 44.605f, 13.279f, 45.278f, 14.856f, 45.077f)
                        curveTo(15.625f, 44.976f, 16.528f, 44.604f, 17.225f, 44.22f)
                        curveTo(18.22f, 43.669f, 18.958f, 43.026f, 19.403f, 42.59f)
                        curveTo(20.299f, 41.711f, 20.551f, 41.035f, 20.552f, 40.445f)
                        curveTo(20.552f, 40.217f, 20.508f, 40.031f, 20.45f, 39.886f)
                        curveTo(21.528f, 39.506f, 22.472f, 39.214f, 23.1f, 39.033f)
                        // From this point the outline drops to its lowest region, around y 47.5,
                        // which stays inside the clip's bottom edge of 47.582.
                        curveTo(21.342f, 41.183f, 18.381f, 45.297f, 19.694f, 47.186f)
                        curveTo(19.694f, 47.186f, 19.778f, 47.333f, 19.894f, 47.468f)
                        curveTo(19.894f, 47.468f, 20.126f, 47.663f, 20.215f, 47.544f)
                        curveTo(20.303f, 47.424f, 20.044f, 47.296f, 20.044f, 47.296f)
                        curveTo(19.969f, 47.201f, 19.921f, 47.051f, 19.954f, 46.8f)
                        curveTo(19.989f, 46.549f, 20.055f, 46.154f, 20.269f, 45.584f)
                        // This command and the next three all stay within about 0.005 units of
                        // (20.631, 44.756), so together they add no visible area.
                        lineTo(20.631f, 44.756f)
                        curveTo(20.631f, 44.758f, 20.629f, 44.759f, 20.629f, 44.759f)
                        curveTo(20.631f, 44.758f, 20.631f, 44.755f, 20.633f, 44.751f)
                        lineTo(20.631f, 44.756f)
                        curveTo(21.081f, 43.961f, 21.85f, 42.866f, 22.778f, 41.928f)
                        curveTo(25.091f, 39.589f, 27.155f, 38.627f, 27.579f, 38.488f)
                        curveTo(27.886f, 38.389f, 28.023f, 38.416f, 28.072f, 38.462f)
                        curveTo(28.367f, 38.732f, 27.631f, 39.935f, 27.631f, 39.935f)
                        curveTo(27.618f, 39.956f, 27.607f, 39.972f, 27.594f, 39.992f)
                        curveTo(26.269f, 41.961f, 25.49f, 42.511f, 24.796f, 42.779f)
                        curveTo(24.316f, 42.924f, 24.025f, 42.762f, 23.936f, 42.699f)
                        curveTo(23.769f, 42.536f, 23.673f, 42.312f, 23.689f, 42.203f)
                        curveTo(23.718f, 41.997f, 23.629f, 42.003f, 23.629f, 42.003f)
                        curveTo(23.296f, 42.116f, 23.483f, 42.71f, 23.483f, 42.71f)
                        curveTo(23.728f, 43.833f, 25.259f, 44.119f, 26.71f, 43.012f)
                        curveTo(28.629f, 41.55f, 29.009f, 40.379f, 29.282f, 39.666f)
                        curveTo(29.56f, 38.954f, 29.038f, 38.407f, 28.571f, 38.035f)
                        close()
                        // A second moveTo without a preceding line starts a new subpath. Under the
                        // EvenOdd fill type set above, the area it shares with the first subpath
                        // is crossed twice and so is left empty.
                        moveTo(19.661f, 40.543f)
                        curveTo(19.18f, 41.396f, 17.545f, 42.419f, 16.999f, 42.733f)
                        curveTo(16.698f, 42.905f, 15.999f, 43.319f, 15.14f, 43.638f)
                        curveTo(14.191f, 43.986f, 13.347f, 44.148f, 13.269f, 43.911f)
                        curveTo(13.235f, 43.811f, 13.171f, 43.769f, 13.481f, 43.438f)
                        curveTo(13.841f, 43.051f, 14.945f, 42.332f, 15.964f, 41.794f)
                        curveTo(17.15f, 41.168f, 18.472f, 40.614f, 19.692f, 40.161f)
                        // Closing this subpath ends the left path. Nothing else is drawn inside
                        // this clip group.
                        curveTo(19.743f, 40.258f, 19.752f, 40.382f, 19.661f, 40.543f)
                        close()
                    }
                }
                // Clip for the right compound outline, spanning x 29.118 to 52.036 and y 34.484 to
                // 44.112. Its left edge overlaps the previous clip's right edge by 29.36 - 29.118
                // = 0.242 units, and its right edge stays 0.027 inside the outer clip.
                group(clipPathData = PathData {
                    moveTo(29.118f, 34.484f)
                    horizontalLineTo(52.036f)
                    verticalLineTo(44.112f)
                    horizontalLineTo(29.118f)
                    verticalLineTo(34.484f)
                    close()
                }) {
                    // This path has one long outline, filled with the same even-odd rule. Regions
                    // it encloses twice, if any, would stay unfilled.
                    path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                            strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                            pathFillType = PathFillType.EvenOdd) {
                        // The outline starts at its rightmost point, x 52.033. That is only 0.003
                        // inside the clip. A control x of 52.626 later in this outline lies
                        // outside the clip, so any part of the curve that bulges past 52.036 is
                        // cut off.
                        moveTo(52.033f, 37.211f)
                        curveTo(51.927f, 36.569f, 50.969f, 36.416f, 49.285f, 36.554f)
                        curveTo(48.399f, 36.625f, 46.72f, 36.867f, 45.213f, 37.113f)
                        lineTo(46.692f, 35.432f)
                        curveTo(46.692f, 35.432f, 47.014f, 35.221f, 46.685f, 34.962f)
                        curveTo(46.354f, 34.702f, 45.994f, 34.527f, 45.994f, 34.527f)
                        curveTo(45.994f, 34.527f, 45.846f, 34.383f, 45.587f, 34.624f)
                        curveTo(45.438f, 34.765f, 44.484f, 35.746f, 43.151f, 37.445f)
                        curveTo(41.665f, 37.645f, 39.956f, 37.769f, 39.514f, 37.822f)
                        curveTo(39.514f, 37.822f, 39.298f, 37.867f, 39.214f, 37.715f)
                        curveTo(39.214f, 37.715f, 39.02f, 37.578f, 39.063f, 37.908f)
                        curveTo(39.063f, 37.908f, 39.111f, 38.778f, 39.935f, 38.619f)
                        curveTo(40.405f, 38.529f, 41.353f, 38.403f, 42.539f, 38.24f)
                        curveTo(42.338f, 38.506f, 42.03f, 38.903f, 41.704f, 39.37f)
                        curveTo(40.225f, 41.012f, 37.718f, 43.649f, 37.156f, 43.299f)
                        curveTo(37.156f, 43.299f, 37.033f, 43.184f, 37.121f, 42.902f)
                        curveTo(37.245f, 42.485f, 37.722f, 41.723f, 38.678f, 40.583f)
                        curveTo(38.678f, 40.583f, 39.119f, 40.05f, 39.1f, 39.816f)
                        curveTo(39.072f, 39.454f, 38.875f, 39.464f, 38.875f, 39.464f)
                        curveTo(38.875f, 39.464f, 37.603f, 39.079f, 37.178f, 38.693f)
                        curveTo(37.356f, 38.411f, 37.681f, 37.784f, 37.269f, 37.489f)
                        curveTo(37.269f, 37.489f, 36.731f, 37.144f, 36.342f, 37.964f)
                        curveTo(36.182f, 38.29f, 36.197f, 38.604f, 36.402f, 38.894f)
                        curveTo(36.113f, 39.207f, 35.306f, 40.009f, 34.503f, 40.245f)
                        curveTo(34.459f, 39.961f, 34.34f, 39.79f, 34.161f, 39.696f)
                        curveTo(34.161f, 39.696f, 33.721f, 39.471f, 33.483f, 39.752f)
                        curveTo(33.241f, 40.033f, 33.453f, 40.313f, 33.698f, 40.504f)
                        curveTo(33.625f, 40.725f, 33.424f, 41.017f, 33.14f, 41.467f)
                        curveTo(32.78f, 42.046f, 32.309f, 42.594f, 31.663f, 43.037f)
                        curveTo(31.447f, 43.187f, 30.556f, 43.712f, 30.32f, 42.993f)
                        curveTo(30.192f, 42.6f, 30.406f, 41.835f, 30.956f, 40.968f)
                        curveTo(32.087f, 39.174f, 33.67f, 38.586f, 34.098f, 38.865f)
                        curveTo(34.098f, 38.865f, 34.3f, 39.068f, 34.182f, 39.291f)
                        curveTo(34.182f, 39.291f, 34.138f, 39.415f, 34.298f, 39.43f)
                        curveTo(34.462f, 39.445f, 34.553f, 39.3f, 34.581f, 39.156f)
                        curveTo(34.648f, 38.776f, 34.31f, 38.342f, 33.925f, 38.03f)
                        curveTo(33.81f, 37.938f, 33.674f, 37.872f, 33.523f, 37.794f)
                        curveTo(33.523f, 37.794f, 32.849f, 37.55f, 31.93f, 38.018f)
                        curveTo(31.649f, 38.159f, 30.44f, 38.835f, 29.564f, 40.423f)
                        // Here the outline reaches its leftmost point, about x 29.118, which
                        // exactly meets this group's left clip edge.
                        curveTo(29.288f, 40.927f, 29.112f, 41.465f, 29.118f, 41.987f)
                        curveTo(29.121f, 42.331f, 29.184f, 42.668f, 29.363f, 42.984f)
                        curveTo(29.434f, 43.104f, 29.802f, 43.597f, 30.296f, 43.857f)
                        curveTo(31.284f, 44.37f, 32.445f, 43.392f, 32.895f, 42.971f)
                        curveTo(33.689f, 42.232f, 34.298f, 41.252f, 34.437f, 40.826f)
                        curveTo(35.477f, 40.552f, 36.506f, 39.491f, 36.843f, 39.118f)
                        curveTo(36.903f, 39.16f, 36.966f, 39.202f, 37.038f, 39.242f)
                        lineTo(37.663f, 39.58f)
                        curveTo(37.297f, 40.007f, 37.295f, 40.009f, 36.906f, 40.567f)
                        curveTo(36.506f, 41.143f, 35.515f, 42.493f, 36.157f, 43.361f)
                        curveTo(36.283f, 43.536f, 36.452f, 43.746f, 36.731f, 43.861f)
                        curveTo(37.581f, 44.2f, 38.54f, 43.352f, 40.026f, 41.764f)
                        curveTo(40.261f, 41.512f, 40.489f, 41.263f, 40.705f, 41.014f)
                        curveTo(40.612f, 41.206f, 40.527f, 41.395f, 40.457f, 41.58f)
                        curveTo(40.11f, 42.499f, 40.31f, 43.328f, 41.039f, 43.818f)
                        curveTo(41.468f, 44.11f, 42.029f, 43.976f, 42.67f, 43.551f)
                        curveTo(43.935f, 42.7f, 45.8f, 40.788f, 46.985f, 39.517f)
                        curveTo(46.943f, 39.691f, 46.903f, 39.882f, 46.866f, 40.097f)
                        curveTo(46.583f, 41.692f, 45.632f, 43.743f, 45.257f, 43.219f)
                        curveTo(45.25f, 43.293f, 45.244f, 42.863f, 45.041f, 42.687f)
                        curveTo(44.856f, 42.532f, 44.692f, 42.49f, 44.484f, 42.629f)
                        curveTo(44.215f, 42.809f, 44.351f, 43.48f, 45.179f, 43.91f)
                        curveTo(45.369f, 44.008f, 45.536f, 44.061f, 45.692f, 44.078f)
                        curveTo(46.144f, 44.157f, 47.056f, 44.165f, 48.131f, 43.345f)
                        curveTo(49.586f, 42.232f, 51.163f, 40.638f, 51.163f, 40.638f)
                        curveTo(51.163f, 40.638f, 51.479f, 40.354f, 51.18f, 40.176f)
                        curveTo(51.18f, 40.176f, 51.036f, 40.098f, 50.899f, 40.225f)
                        curveTo(50.821f, 40.296f, 50.749f, 40.39f, 50.749f, 40.39f)
                        curveTo(50.773f, 40.367f, 48.543f, 42.529f, 47.223f, 43.255f)
                        curveTo(47.437f, 42.988f, 47.569f, 42.607f, 47.68f, 42.152f)
                        curveTo(47.775f, 41.771f, 47.937f, 40.742f, 48.105f, 39.989f)
                        curveTo(48.197f, 39.58f, 48.326f, 39.25f, 48.37f, 39.152f)
                        curveTo(48.53f, 38.784f, 48.753f, 38.816f, 48.803f, 38.708f)
                        curveTo(48.84f, 38.632f, 48.826f, 38.564f, 48.73f, 38.443f)
                        curveTo(48.65f, 38.342f, 48.544f, 38.237f, 48.456f, 38.154f)
                        curveTo(48.35f, 38.056f, 48.131f, 37.906f, 48.014f, 37.882f)
                        curveTo(47.937f, 37.867f, 47.845f, 37.872f, 47.761f, 37.938f)
                        curveTo(47.689f, 37.995f, 47.562f, 38.114f, 47.417f, 38.36f)
                        curveTo(46.62f, 39.249f, 43.997f, 42.09f, 42.396f, 43.059f)
                        curveTo(42.481f, 43.007f, 41.094f, 43.961f, 41.387f, 42.72f)
                        curveTo(41.521f, 42.154f, 42.078f, 40.89f, 43.643f, 38.894f)
                        lineTo(44.457f, 37.97f)
                        curveTo(45.125f, 37.872f, 45.82f, 37.767f, 46.512f, 37.653f)
                        // This curve uses the control point that reaches x 52.626, beyond the
                        // clip's right boundary.
                        curveTo(46.512f, 37.653f, 52.626f, 36.882f, 50.972f, 38.206f)
                        curveTo(50.972f, 38.206f, 51.077f, 38.416f, 51.333f, 38.209f)
                        // The final curve returns to (52.033, 37.211), so the closing segment has
                        // zero length and only marks the outline as closed.
                        curveTo(51.865f, 37.78f, 52.064f, 37.407f, 52.033f, 37.211f)
                        close()
                    }
                }
            }
        }
        .build()
        // The field was assigned on the line that built the image, so it is non-null here. The !!
        // is still needed for the same smart-cast reason as the early return.
        return _logoNbcSports!!
    }

/**
 * File-private cache behind the LogoNbcSports getter. It starts as null, and because only the
 * getter in this file can write it, it holds the first image built for as long as this top-level
 * state lives.
 */
private var _logoNbcSports: ImageVector? = null
