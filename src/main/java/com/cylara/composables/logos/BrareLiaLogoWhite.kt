/*
 * Builds a 223 by 24 vector image from thirteen filled paths and keeps the result in a file-level
 * variable, so later reads return the stored instance. On each read the getter checks that
 * variable, and if it is null it runs the builder, adds the paths in order, calls build(), stores
 * the vector and returns it. The first six paths use distinct opaque colours and lie roughly
 * within x 0 to 40. The remaining seven are white and span x 43.73 to 223. Paths are drawn in the
 * order they are added, so where two overlap the later one paints over the earlier one.
 */
package com.cylara.composables.logos

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the built vector after the first read of BrareLiaLogoWhite, so later reads skip rebuilding
 * every path. Null means not built yet. The check-then-assign has no lock, so two threads reading
 * at once may each build a vector, and the last write wins.
 */
private var cachedBrareLiaLogoWhite: ImageVector? = null

/**
 * The value lives only in the cache variable above, because a custom getter with no backing field
 * reruns its body on every access.
 */
public val BrareLiaLogoWhite: ImageVector
    get() {
        // Returns early once a vector has been stored, so the path-building work below runs only
        // while the cache is still null.
        cachedBrareLiaLogoWhite?.let { return it }
        
        // The viewport matches the default size, so one path unit maps to one dp at the default
        // size. Drawn 446 dp wide, for example, each unit becomes 2 dp. The name passed here is
        // the name the built vector carries, and it differs from the property's name.
        val vector = ImageVector.Builder(
            name = "NewsLogoWhite",
            defaultWidth = 223.dp,
            defaultHeight = 24.dp,
            viewportWidth = 223f,
            viewportHeight = 24f,
        ).apply {
            // Colours are ARGB, and the leading FF alpha makes every fill fully opaque. Since
            // stroke is null, the stroke width, cap, join and miter arguments draw nothing here or
            // in any later path.
            path(
                fill = SolidColor(Color(0xFFFCCC12)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f
            ) {
                // The second coordinate grows downward from 0 at the top edge, so this shape sits
                // at the bottom of the 24-unit height and closes along y 23.39.
                moveTo(17.81f, 23.39f)
                lineTo(6.53f, 15.81f)
                curveTo(3.65f, 13.88f, 0.81f, 15.85f, 0.21f, 17.88f)
                curveTo(-0.68f, 20.88f, 1.31f, 23.39f, 4.44f, 23.39f)
                horizontalLineTo(17.81f)
                close()
            }
            // This shape mirrors the previous one about x of roughly 20. For example, 40 minus
            // 17.81 is 22.19, which matches the 22.2 below, and 40 minus 0.21 is 39.79, the first
            // point's mirror.
            path(
                fill = SolidColor(Color(0xFF05AC3F)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f
            ) {
                moveTo(35.57f, 23.39f)
                curveTo(38.69f, 23.39f, 40.68f, 20.88f, 39.79f, 17.88f)
                curveTo(39.19f, 15.84f, 36.36f, 13.87f, 33.48f, 15.81f)
                lineTo(22.2f, 23.39f)
                horizontalLineTo(35.57f)
                close()
            }
            // This shape and the next one form another near-mirror pair about x 20: 40 minus 28.56
            // gives 11.44, against the next path's 11.43, both at y 5.74.
            path(
                fill = SolidColor(Color(0xFF6E55DC)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f
            ) {
                moveTo(28.56f, 5.74f)
                lineTo(22.77f, 19.08f)
                lineTo(21.12f, 7.48f)
                curveTo(20.91f, 5.91f, 23.57f, 4.93f, 23.57f, 4.93f)
                curveTo(23.32f, 4.39f, 22.49f, 4.4f, 22.49f, 4.4f)
                horizontalLineTo(20.69f)
                // A control point at y -0.52 lies above the viewport's top edge. Only the control
                // point is outside, since the curve's endpoints are at y 4.4 and 0.11.
                curveTo(20.4f, 1.55f, 22.96f, -0.52f, 25.74f, 0.11f)
                curveTo(28.46f, 0.73f, 29.45f, 3.71f, 28.56f, 5.74f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFEF1541)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f
            ) {
                moveTo(19.28f, 4.59f)
                curveTo(19.71f, 1.65f, 17.1f, -0.53f, 14.26f, 0.11f)
                curveTo(11.53f, 0.73f, 10.54f, 3.71f, 11.43f, 5.74f)
                lineTo(17.22f, 19.08f)
                lineTo(19.28f, 4.59f)
                close()
            }
            // This shape and the next are also mirrored about x 20: 40 minus 16.76 is 23.24,
            // against 23.22, and 40 minus 5.16 is 34.84, against 34.82.
            path(
                fill = SolidColor(Color(0xFFFF7112)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f
            ) {
                moveTo(16.76f, 21.27f)
                lineTo(11.21f, 8.49f)
                curveTo(9.9f, 5.53f, 6.47f, 5.16f, 4.55f, 6.9f)
                curveTo(3.21f, 8.13f, 2.18f, 11.46f, 5.16f, 13.48f)
                lineTo(16.75f, 21.26f)
                // Moves 0.01 units in each axis before close(), so the closing edge runs from here
                // back to the start point.
                lineTo(16.76f, 21.27f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF069DE0)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f
            ) {
                moveTo(34.82f, 13.48f)
                curveTo(37.82f, 11.46f, 36.77f, 8.13f, 35.43f, 6.9f)
                curveTo(33.53f, 5.16f, 30.08f, 5.54f, 28.78f, 8.49f)
                lineTo(23.22f, 21.26f)
                lineTo(34.8f, 13.48f)
                horizontalLineTo(34.82f)
                close()
            }
            // All seven white paths begin here, and they all start at or to the right of x 43.73,
            // so none overlaps the coloured shapes.
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f
            ) {
                // A single closed outline made of curves, with short straight steps of 0.01 to
                // 0.14 units joining the curve ends near x 110 to 111.
                moveTo(112.08f, 16.01f)
                lineTo(111.96f, 15.86f)
                lineTo(111.79f, 15.66f)
                curveTo(109.56f, 17.58f, 108.14f, 18.66f, 104.92f, 18.66f)
                horizontalLineTo(104.78f)
                curveTo(100.35f, 18.66f, 97.6f, 15.19f, 97.6f, 11.98f)
                curveTo(97.6f, 8.29f, 100.82f, 5.29f, 104.8f, 5.29f)
                curveTo(108.0f, 5.31f, 109.69f, 7.05f, 110.5f, 7.89f)
                lineTo(110.63f, 8.01f)
                lineTo(110.72f, 7.92f)
                lineTo(110.73f, 7.91f)
                lineTo(110.81f, 7.84f)
                lineTo(110.94f, 7.7f)
                lineTo(114.36f, 4.25f)
                curveTo(113.94f, 3.84f, 110.75f, 0.0f, 104.83f, 0.0f)
                curveTo(98.0f, 0.0f, 92.33f, 5.22f, 92.31f, 11.95f)
                curveTo(92.31f, 18.47f, 97.75f, 23.96f, 104.76f, 24.0f)
                curveTo(110.04f, 24.0f, 112.72f, 21.83f, 115.19f, 19.68f)
                lineTo(112.07f, 16.01f)
                // Steps 0.01 units back to the start x before close().
                horizontalLineTo(112.08f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f
            ) {
                // Three subpaths, each started by moveTo after the previous close(). Under the
                // default non-zero fill rule, the two inner subpaths appear as holes only if they
                // wind opposite to the outer one.
                moveTo(90.27f, 16.23f)
                curveTo(90.27f, 22.44f, 85.34f, 23.41f, 82.27f, 23.41f)
                horizontalLineTo(69.13f)
                verticalLineTo(0.61f)
                horizontalLineTo(82.25f)
                curveTo(86.28f, 0.61f, 89.49f, 2.92f, 89.49f, 7.23f)
                curveTo(89.49f, 9.36f, 88.01f, 10.55f, 86.87f, 11.13f)
                curveTo(88.73f, 12.08f, 90.27f, 13.48f, 90.27f, 16.23f)
                close()
                // Inner subpath spanning y 4.88 to 9.2, inside the outer outline's left edge at x
                // 69.13.
                moveTo(73.92f, 4.88f)
                verticalLineTo(9.2f)
                horizontalLineTo(81.67f)
                curveTo(82.94f, 9.2f, 84.35f, 8.66f, 84.35f, 7.05f)
                curveTo(84.35f, 5.45f, 83.25f, 4.88f, 81.49f, 4.88f)
                horizontalLineTo(73.92f)
                close()
                // Second inner subpath, spanning y 13.48 to 18.93 and sharing the left edge x
                // 73.92 with the first.
                moveTo(85.16f, 16.23f)
                curveTo(85.16f, 14.04f, 83.35f, 13.48f, 81.59f, 13.48f)
                horizontalLineTo(73.92f)
                verticalLineTo(18.93f)
                horizontalLineTo(81.78f)
                curveTo(83.2f, 18.93f, 85.17f, 18.42f, 85.17f, 16.24f)
                lineTo(85.16f, 16.23f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f
            ) {
                // This outline and the one at 240 are the same shape shifted by about 80 units in
                // x. For example, 43.73 becomes 123.74 and 64.92 becomes 144.91, while the y
                // values are identical.
                moveTo(43.73f, 0.61f)
                horizontalLineTo(49.04f)
                lineTo(59.94f, 15.34f)
                verticalLineTo(0.61f)
                horizontalLineTo(64.92f)
                verticalLineTo(23.39f)
                horizontalLineTo(59.62f)
                lineTo(48.7f, 8.62f)
                verticalLineTo(23.39f)
                horizontalLineTo(43.73f)
                verticalLineTo(0.61f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f
            ) {
                // Built only from horizontal and vertical lines except the last one, which goes
                // from (153.93, 18.59) to (168.32, 18.6) and so rises 0.01 over 14.39 units.
                moveTo(168.32f, 18.6f)
                verticalLineTo(23.39f)
                horizontalLineTo(149.11f)
                verticalLineTo(0.61f)
                horizontalLineTo(168.05f)
                verticalLineTo(5.17f)
                horizontalLineTo(153.93f)
                verticalLineTo(9.19f)
                horizontalLineTo(166.02f)
                verticalLineTo(13.75f)
                horizontalLineTo(153.93f)
                verticalLineTo(18.59f)
                lineTo(168.32f, 18.6f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f
            ) {
                moveTo(123.74f, 0.61f)
                horizontalLineTo(129.04f)
                lineTo(139.95f, 15.34f)
                verticalLineTo(0.61f)
                horizontalLineTo(144.91f)
                verticalLineTo(23.39f)
                horizontalLineTo(139.62f)
                lineTo(128.7f, 8.62f)
                verticalLineTo(23.39f)
                horizontalLineTo(123.74f)
                verticalLineTo(0.61f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f
            ) {
                // Only straight segments. They alternate between the top y 0.61 and the bottom y
                // 23.39, with inner turning points at y 15.46 and 9.04.
                moveTo(196.81f, 0.61f)
                lineTo(192.66f, 15.46f)
                lineTo(188.38f, 0.61f)
                horizontalLineTo(183.24f)
                lineTo(178.96f, 15.46f)
                lineTo(174.81f, 0.61f)
                horizontalLineTo(170.11f)
                lineTo(176.31f, 23.39f)
                horizontalLineTo(181.37f)
                lineTo(185.81f, 9.04f)
                lineTo(190.26f, 23.39f)
                horizontalLineTo(195.31f)
                lineTo(201.5f, 0.61f)
                horizontalLineTo(196.81f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f
            ) {
                // The curve at 298 ends exactly at x 223.0, the viewport's right edge, while one
                // of its control points sits at 223.1.
                moveTo(218.61f, 10.55f)
                curveTo(214.81f, 8.92f, 208.05f, 10.16f, 208.1f, 7.04f)
                curveTo(208.12f, 5.83f, 209.87f, 4.8f, 212.66f, 4.77f)
                curveTo(215.8f, 4.74f, 219.79f, 6.44f, 219.79f, 6.44f)
                lineTo(222.32f, 2.37f)
                curveTo(222.32f, 2.37f, 217.17f, 0.0f, 212.74f, 0.0f)
                curveTo(206.0f, 0.0f, 202.81f, 3.0f, 202.81f, 6.74f)
                curveTo(202.81f, 10.47f, 204.95f, 12.1f, 206.1f, 12.67f)
                curveTo(209.85f, 14.51f, 214.06f, 14.01f, 216.32f, 15.15f)
                curveTo(218.8f, 16.4f, 217.82f, 19.39f, 212.74f, 18.97f)
                curveTo(209.01f, 18.65f, 206.8f, 17.91f, 204.12f, 16.3f)
                lineTo(201.35f, 20.21f)
                curveTo(206.58f, 23.47f, 211.62f, 23.99f, 212.74f, 23.99f)
                curveTo(216.7f, 24.01f, 223.1f, 22.95f, 223.0f, 16.4f)
                curveTo(222.96f, 13.73f, 221.67f, 11.85f, 218.61f, 10.54f)
                // Moves 0.01 units from y 10.54 to the starting y 10.55 before close().
                verticalLineTo(10.55f)
                close()
            }
        }.build()
        
        // The cache is assigned only after build() returns, so any reader that finds it non-null
        // gets a complete vector.
        cachedBrareLiaLogoWhite = vector
        return vector
    }
