/*
 * Builds a vector image once, on first read of the public property, and hands back the same
 * ImageVector on every later read. The getter checks a private nullable top-level variable. If it
 * is empty, the getter runs the Compose ImageVector Builder and stores the result there, so the
 * paths are parsed only once. The image is six coloured filled paths packed into x 0 to about 41,
 * then eight black filled paths spanning x 43.73 to the viewport's right edge at 223. None of the
 * paths has a stroke, so each shape is only its fill.
 */
package com.cylara.composables.logos

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * A getter with a lazily filled cache rather than a plain val, so no Builder work happens until
 * the property is first read.
 */
val BrareLiaLogo: ImageVector
    get() {
        // After the first build this early return makes every later read cost one null check.
        _BrareLiaLogo?.let {
            return it
        }
        // The default size matches the viewport, so one viewport unit is one dp at natural size;
        // drawn 111.5dp wide, each unit becomes 0.5dp and the 24-unit height becomes 12dp if the
        // aspect ratio is kept.
        _BrareLiaLogo = Builder(
            name = "Brand Logo",
            defaultWidth = 223.dp,
            defaultHeight = 24.dp,
            viewportWidth = 223f,
            viewportHeight = 24f
        ).apply {
            // Every path passes this same parameter set; stroke is null and the width is 0, so the
            // stroke cap, join and miter values have no visible effect, and DefaultFillType is the
            // non-zero winding rule.
            path(
                fill = SolidColor(Color(0xFFFCCC12)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // The path commands take absolute viewport coordinates; each curveTo gives two
                // control points and then the end point.
                moveTo(17.81f, 23.39f)
                lineTo(6.53f, 15.81f)
                curveTo(3.65f, 13.88f, 0.81f, 15.85f, 0.21f, 17.88f)
                // The control x of -0.68 lies left of the viewport, and a cubic stays inside the
                // hull of its four points, so this edge can bulge at most 0.68 units past x 0.
                curveTo(-0.68f, 20.88f, 1.31f, 23.39f, 4.44f, 23.39f)
                // This lands exactly on the start point, so close() adds a zero-length segment.
                horizontalLineTo(17.81f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF05AC3F)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // Roughly the first path mirrored about x 20: 17.81 pairs with 22.2, 0.21 with
                // 39.79 and 4.44 with 35.57, and each pair sums to about 40.
                moveTo(35.57f, 23.39f)
                curveTo(38.69f, 23.39f, 40.68f, 20.88f, 39.79f, 17.88f)
                curveTo(39.19f, 15.84f, 36.36f, 13.87f, 33.48f, 15.81f)
                lineTo(22.2f, 23.39f)
                horizontalLineTo(35.57f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF6E55DC)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // The y of -0.52 in the curve below puts a control point above the top edge; the
                // curve can rise above y 0 by no more than that.
                moveTo(28.56f, 5.74f)
                lineTo(22.77f, 19.08f)
                lineTo(21.12f, 7.48f)
                // The second control point equals the end point in this curve and in the next one,
                // so each ends tangent to the line from its first control point.
                curveTo(20.91f, 5.91f, 23.57f, 4.93f, 23.57f, 4.93f)
                curveTo(23.32f, 4.39f, 22.49f, 4.4f, 22.49f, 4.4f)
                horizontalLineTo(20.69f)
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
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // Close to a mirror of the previous path about x 20 (11.43 against 28.56, 17.22
                // against 22.77). The notch the previous path draws through its two curves and
                // horizontal step has no counterpart here.
                moveTo(19.28f, 4.59f)
                curveTo(19.71f, 1.65f, 17.1f, -0.53f, 14.26f, 0.11f)
                curveTo(11.53f, 0.73f, 10.54f, 3.71f, 11.43f, 5.74f)
                lineTo(17.22f, 19.08f)
                // Returns exactly to the start, so close() only marks the subpath as closed.
                lineTo(19.28f, 4.59f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFF7112)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // Its mirror about x 20 is the next path (16.76 against 23.22, 5.16 against
                // 34.82), with sums near 39.98.
                moveTo(16.76f, 21.27f)
                lineTo(11.21f, 8.49f)
                curveTo(9.9f, 5.53f, 6.47f, 5.16f, 4.55f, 6.9f)
                curveTo(3.21f, 8.13f, 2.18f, 11.46f, 5.16f, 13.48f)
                // The 0.01 step back to the start happens in the next command, before close()
                // joins an already-reached point.
                lineTo(16.75f, 21.26f)
                lineTo(16.76f, 21.27f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF069DE0)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                moveTo(34.82f, 13.48f)
                curveTo(37.82f, 11.46f, 36.77f, 8.13f, 35.43f, 6.9f)
                curveTo(33.53f, 5.16f, 30.08f, 5.54f, 28.78f, 8.49f)
                lineTo(23.22f, 21.26f)
                lineTo(34.8f, 13.48f)
                horizontalLineTo(34.82f)
                close()
            }
            // All the black paths from here on share the same fill and start right of x 43.73,
            // leaving a gap of about 2.7 units after the coloured group, whose largest point is
            // near x 41.
            path(
                fill = SolidColor(Color.Black),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // One closed outline spanning x 92.31 to 115.19. Its curves touch y 0.0 and y
                // 24.0, the full viewport height.
                moveTo(112.08f, 16.01f)
                // These short straight steps, each under 0.2 units long, form a small jog in the
                // outline.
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
                horizontalLineTo(112.08f)
                close()
            }
            path(
                fill = SolidColor(Color.Black),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // Three subpaths: an outer outline and two inner ones. The outer runs clockwise on
                // screen (left along the bottom, up, right along the top), and both inner ones run
                // the other way. Under the non-zero rule their windings cancel, so the inner
                // shapes show as holes. Reversing an inner subpath's point order would fill it
                // back in.
                moveTo(90.27f, 16.23f)
                curveTo(90.27f, 22.44f, 85.34f, 23.41f, 82.27f, 23.41f)
                horizontalLineTo(69.13f)
                verticalLineTo(0.61f)
                horizontalLineTo(82.25f)
                curveTo(86.28f, 0.61f, 89.49f, 2.92f, 89.49f, 7.23f)
                curveTo(89.49f, 9.36f, 88.01f, 10.55f, 86.87f, 11.13f)
                curveTo(88.73f, 12.08f, 90.27f, 13.48f, 90.27f, 16.23f)
                close()
                // The first inner subpath covers x 73.92 to 84.35 and y 4.88 to 9.2.
                moveTo(73.92f, 4.88f)
                verticalLineTo(9.2f)
                horizontalLineTo(81.67f)
                curveTo(82.94f, 9.2f, 84.35f, 8.66f, 84.35f, 7.05f)
                curveTo(84.35f, 5.45f, 83.25f, 4.88f, 81.49f, 4.88f)
                horizontalLineTo(73.92f)
                close()
                // The second inner subpath covers x 73.92 to 85.17 and y 13.48 to 18.93. Its last
                // line closes a 0.01 gap back to the start.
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
                fill = SolidColor(Color.Black),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // Only straight segments between y 0.61 and 23.39, with two diagonals. The path
                // from x 123.74 repeats these points shifted right by about 80 units (43.73 to
                // 123.74, 64.92 to 144.91).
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
                fill = SolidColor(Color.Black),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // Straight segments only, spanning x 149.11 to 168.32. The final lineTo steps 0.01
                // in y from 18.59 back to the 18.6 start.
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
                fill = SolidColor(Color.Black),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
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
                fill = SolidColor(Color.Black),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // A zigzag of straight segments from x 170.11 to 201.5 that alternates between y
                // 0.61 and 23.39.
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
                fill = SolidColor(Color.Black),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4f,
                pathFillType = DefaultFillType
            ) {
                // The last outline reaches x 223.0 in one curve, the viewport's right edge. Its
                // leftmost point, 201.35, sits just left of the previous path's 201.5.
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
                // Closes the 0.01 gap between the previous curve's end at 10.54 and the start at
                // 10.55.
                verticalLineTo(10.55f)
                close()
            }
        }.build()

        // The assignment above has just stored a non-null value, so the assertion does not throw
        // on this path.
        return _BrareLiaLogo!!
    }

/**
 * Null until the first read of the public property. Being private, it is written only by that
 * getter.
 */
private var _BrareLiaLogo: ImageVector? = null
