/*
 * Defines LogoNbc as a lazily built ImageVector on BrandLogos. The getter returns the cached
 * _LogoNbc when it is set; otherwise it builds a 69 by 69 vector, stores it and then returns it.
 * Paths paint in the order they are declared, so the disc declared first sits beneath every later
 * shape. The remaining shapes sit in two groups with rectangular clips, plus one unclipped path at
 * the end, and several of them mirror each other left to right.
 */
package com.cylara.composables.logos.brands

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Each read after the first returns the same ImageVector instance, so callers can compare it by
 * identity and the builder runs only once while _LogoNbc keeps its value.
 */
public val BrandLogos.LogoNbc: ImageVector
    get() {
        // The null check runs on every read, so the first read is the one that pays for building
        // the paths below.
        if (_LogoNbc != null) {
            // The !! is needed because Kotlin cannot smart-cast a mutable top-level property, even
            // right after a null check.
            return _LogoNbc!!
        }
        // The viewport matches the default size (69 by 69), so one path unit is one dp when the
        // image is drawn at its default size.
        _LogoNbc = ImageVector.Builder(
            name = "LogoNbc",
            defaultWidth = 69.0.dp,
            defaultHeight = 69.0.dp,
            viewportWidth = 69.0f,
            viewportHeight = 69.0f,
        ).apply {
            // Declared first, this path paints before every other one, so everything drawn after
            // it lands on top of it.
            path(
                fill = SolidColor(Color(0xffd7d7d7)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType,
            ) {
                // Four clockwise arcs with radius 34.131 join the top, right, bottom and left
                // points into a circle centred near (34.649, 34.282). For example, the top y of
                // 0.15 plus the radius gives 34.281. Each lineTo between arcs targets the point
                // the pen is already at, so it adds no visible length.
                moveTo(34.649f, 0.15f)
                lineTo(34.649f, 0.15f)
                arcTo(34.131f, 34.131f, 0.0f, false, true, 68.781f, 34.282f)
                lineTo(68.781f, 34.282f)
                arcTo(34.131f, 34.131f, 0.0f, false, true, 34.649f, 68.413f)
                lineTo(34.649f, 68.413f)
                arcTo(34.131f, 34.131f, 0.0f, false, true, 0.518f, 34.282f)
                lineTo(0.518f, 34.282f)
                arcTo(34.131f, 34.131f, 0.0f, false, true, 34.649f, 0.15f)
                close()
            }
            // The clip rectangle starts at (15.146, 15.998) and spans 39.007 by 36.569, so it ends
            // at (54.153, 52.567). Every path in this group paints only inside it.
            group(
                clipPathData = PathBuilder().apply {
                    moveTo(15.146f, 15.998f)
                    horizontalLineToRelative(39.007f)
                    verticalLineToRelative(36.569f)
                    horizontalLineToRelative(-39.007f)
                    close()
                }.nodes,
            ) {
                // This path uses only straight segments, within x 17.343 to 27.766 and y 41.143 to
                // 52.281.
                path(
                    fill = SolidColor(Color(0xff100f0d)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = DefaultStrokeLineCap,
                    strokeLineJoin = DefaultStrokeLineJoin,
                    strokeLineMiter = 4.0f,
                    pathFillType = DefaultFillType,
                ) {
                    moveTo(17.343f, 41.143f)
                    horizontalLineTo(19.952f)
                    lineTo(25.321f, 48.346f)
                    verticalLineTo(41.143f)
                    horizontalLineTo(27.766f)
                    verticalLineTo(52.281f)
                    horizontalLineTo(25.157f)
                    lineTo(19.788f, 45.062f)
                    verticalLineTo(52.281f)
                    horizontalLineTo(17.343f)
                    verticalLineTo(41.143f)
                    close()
                }
                // This path has three contours. The two inner ones, starting at (37.855, 48.775)
                // and (32.326, 43.232), run the opposite way round from the outer one that starts
                // at (40.366, 48.775). Under the default nonzero fill rule that leaves them as
                // holes. Reversing the point order of either inner contour would fill its hole in.
                path(
                    fill = SolidColor(Color(0xff100f0d)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = DefaultStrokeLineCap,
                    strokeLineJoin = DefaultStrokeLineJoin,
                    strokeLineMiter = 4.0f,
                    pathFillType = DefaultFillType,
                ) {
                    moveTo(37.855f, 48.775f)
                    curveTo(37.855f, 47.706f, 36.965f, 47.429f, 36.099f, 47.429f)
                    curveTo(35.322f, 47.429f, 32.326f, 47.429f, 32.326f, 47.429f)
                    verticalLineTo(50.089f)
                    curveTo(32.326f, 50.089f, 35.484f, 50.089f, 36.189f, 50.089f)
                    curveTo(36.893f, 50.089f, 37.855f, 49.843f, 37.855f, 48.775f)
                    close()
                    moveTo(32.326f, 43.232f)
                    verticalLineTo(45.339f)
                    curveTo(32.326f, 45.339f, 35.72f, 45.339f, 36.138f, 45.339f)
                    curveTo(36.767f, 45.339f, 37.458f, 45.076f, 37.458f, 44.293f)
                    curveTo(37.458f, 43.509f, 36.92f, 43.232f, 36.049f, 43.232f)
                    curveTo(35.556f, 43.232f, 32.326f, 43.232f, 32.326f, 43.232f)
                    close()
                    moveTo(40.366f, 48.775f)
                    curveTo(40.366f, 51.805f, 37.944f, 52.281f, 36.43f, 52.281f)
                    horizontalLineTo(29.966f)
                    verticalLineTo(41.143f)
                    horizontalLineTo(36.424f)
                    curveTo(38.404f, 41.143f, 39.986f, 42.269f, 39.986f, 44.38f)
                    curveTo(39.986f, 45.424f, 39.252f, 46.0f, 38.693f, 46.285f)
                    curveTo(39.612f, 46.747f, 40.366f, 47.429f, 40.366f, 48.775f)
                    close()
                }
                // This path is one closed contour. Its lowest point, y 52.567 on the curve to
                // (47.815, 52.567), sits exactly on the bottom edge of the group's clip.
                path(
                    fill = SolidColor(Color(0xff100f0d)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = DefaultStrokeLineCap,
                    strokeLineJoin = DefaultStrokeLineJoin,
                    strokeLineMiter = 4.0f,
                    pathFillType = DefaultFillType,
                ) {
                    moveTo(51.41f, 48.664f)
                    lineTo(51.347f, 48.59f)
                    lineTo(51.265f, 48.494f)
                    curveTo(50.166f, 49.433f, 49.467f, 49.964f, 47.882f, 49.964f)
                    lineTo(47.815f, 49.963f)
                    curveTo(45.634f, 49.963f, 44.284f, 48.268f, 44.284f, 46.696f)
                    curveTo(44.284f, 44.895f, 45.874f, 43.43f, 47.828f, 43.43f)
                    curveTo(49.402f, 43.444f, 50.235f, 44.29f, 50.635f, 44.697f)
                    lineTo(50.698f, 44.76f)
                    lineTo(50.743f, 44.716f)
                    lineTo(52.535f, 42.921f)
                    curveTo(52.329f, 42.714f, 50.761f, 40.842f, 47.847f, 40.842f)
                    curveTo(44.488f, 40.842f, 41.701f, 43.396f, 41.685f, 46.681f)
                    curveTo(41.685f, 49.87f, 44.362f, 52.551f, 47.815f, 52.567f)
                    curveTo(50.413f, 52.567f, 51.727f, 51.504f, 52.947f, 50.457f)
                    lineTo(51.41f, 48.664f)
                    close()
                }
                // The four even-odd paths from here to the end of this group meet near the centre.
                // Their inner tips, such as (37.178, 34.323) here and (31.81, 34.323) in a later
                // path, pair up as mirror images about x ≈ 34.494, since 31.81 + 37.178 = 68.988.
                path(
                    fill = SolidColor(Color(0xff6151ad)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = DefaultStrokeLineCap,
                    strokeLineJoin = DefaultStrokeLineJoin,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd,
                ) {
                    moveTo(40.043f, 16.108f)
                    curveTo(37.362f, 15.499f, 34.882f, 17.494f, 35.158f, 20.232f)
                    horizontalLineTo(36.898f)
                    curveTo(36.898f, 20.232f, 37.708f, 20.223f, 37.945f, 20.745f)
                    curveTo(37.945f, 20.745f, 35.374f, 21.677f, 35.578f, 23.19f)
                    lineTo(37.178f, 34.323f)
                    lineTo(42.779f, 21.511f)
                    curveTo(43.634f, 19.566f, 42.679f, 16.697f, 40.043f, 16.108f)
                    close()
                }
                // This shape reaches left to x 15.353. Its curve's control point at x 14.495 lies
                // past the clip's left edge at 15.146, so any part of the curve beyond that edge
                // is cut off by the group.
                path(
                    fill = SolidColor(Color(0xfff8ca0d)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = DefaultStrokeLineCap,
                    strokeLineJoin = DefaultStrokeLineJoin,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd,
                ) {
                    moveTo(32.377f, 38.469f)
                    lineTo(21.462f, 31.182f)
                    curveTo(18.683f, 29.323f, 15.936f, 31.217f, 15.353f, 33.175f)
                    curveTo(14.495f, 36.063f, 16.418f, 38.469f, 19.438f, 38.469f)
                    horizontalLineTo(32.377f)
                    close()
                }
                // Roughly the mirror of the path that starts at (40.043, 16.108). That path has
                // extra segments through (36.898, 20.232) and (37.945, 20.745) that this one
                // lacks, so the two are not exact mirrors.
                path(
                    fill = SolidColor(Color(0xffed1540)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = DefaultStrokeLineCap,
                    strokeLineJoin = DefaultStrokeLineJoin,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd,
                ) {
                    moveTo(33.81f, 20.409f)
                    curveTo(34.214f, 17.581f, 31.683f, 15.486f, 28.944f, 16.108f)
                    curveTo(26.309f, 16.697f, 25.354f, 19.566f, 26.209f, 21.511f)
                    lineTo(31.81f, 34.323f)
                    lineTo(33.81f, 20.409f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xfff35e19)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = DefaultStrokeLineCap,
                    strokeLineJoin = DefaultStrokeLineJoin,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd,
                ) {
                    moveTo(31.362f, 36.424f)
                    lineTo(25.988f, 24.154f)
                    curveTo(24.73f, 21.31f, 21.398f, 20.957f, 19.557f, 22.624f)
                    curveTo(18.262f, 23.801f, 17.255f, 27.002f, 20.153f, 28.941f)
                    lineTo(31.362f, 36.424f)
                    close()
                }
            }
            // The right edge at x 53.84 is the mirror of the first clip's left edge, since 68.989
            // − 15.146 = 53.843. This gives the mirrored path below the same side bound as its
            // left-hand twin. Vertically the clip spans 30.404 to 38.494, just around that path's
            // extent.
            group(
                clipPathData = PathBuilder().apply {
                    moveTo(36.609f, 30.404f)
                    horizontalLineTo(53.84f)
                    verticalLineTo(38.494f)
                    horizontalLineTo(36.609f)
                    verticalLineTo(30.404f)
                    close()
                }.nodes,
            ) {
                // This is the mirror of the path starting at (32.377, 38.469). Each x pair sums to
                // about 68.989, for example 32.377 + 36.612.
                path(
                    fill = SolidColor(Color(0xff31b141)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = DefaultStrokeLineCap,
                    strokeLineJoin = DefaultStrokeLineJoin,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd,
                ) {
                    moveTo(36.612f, 38.469f)
                    lineTo(47.528f, 31.182f)
                    curveTo(50.306f, 29.323f, 53.054f, 31.217f, 53.636f, 33.175f)
                    curveTo(54.495f, 36.063f, 52.572f, 38.469f, 49.552f, 38.469f)
                    horizontalLineTo(36.612f)
                    close()
                }
            }
            // This is the mirror of the path starting at (31.362, 36.424), as 31.362 + 37.627 =
            // 68.989. It lies outside both groups, so no clip limits it.
            path(
                fill = SolidColor(Color(0xff489ddc)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd,
            ) {
                moveTo(37.627f, 36.424f)
                lineTo(43.001f, 24.154f)
                curveTo(44.26f, 21.31f, 47.591f, 20.957f, 49.432f, 22.624f)
                curveTo(50.728f, 23.801f, 51.735f, 27.002f, 48.836f, 28.941f)
                lineTo(37.627f, 36.424f)
                close()
            }
        }.build()
        // The value was assigned just above. The !! is again required only because the property is
        // a mutable top-level var.
        return _LogoNbc!!
    }

// Built on first access and reused afterwards.
private var _LogoNbc: ImageVector? = null
