/*
 * Builds a 219 by 23 vector image out of filled outlines and returns the same instance on every
 * later read. The public getter checks a file-private cache, and only when it is empty runs
 * ImageVector.Builder: it adds every path in order, wraps the rightmost 46 units in a clipped
 * group, builds the result and stores it. Paths are painted in the order they are added, so a
 * later path covers an earlier one wherever they overlap. Along x the drawing falls into three
 * regions: a six-path coloured mark from about 0 to 31, seven black outlines from about 32 to 168,
 * and a clipped panel from 173 to 219.
 */
package com.cylara.composables.logos

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the built image after the first read of SubscriptionLogo. Null means it has not been built
 * yet. Only the getter below writes it.
 */
private var cachedSubscriptionLogo: ImageVector? = null

/**
 * Declared with a custom getter rather than an initializer, so nothing is built until the first
 * read. Every read after that returns the cached object instead of a new one.
 */
val SubscriptionLogo: ImageVector
    get() {
        // Copies the field into a local so the null check and the return use the same value.
        // Kotlin cannot smart-cast a mutable top-level var, so testing the field directly would
        // not narrow its type to non-null.
        val cached = cachedSubscriptionLogo
        // Fast path: returns the stored image without rebuilding any path.
        if (cached != null) { return cached }
        // The default size equals the viewport, so at that size one path unit maps to one dp. At
        // another size both axes scale by size over viewport; for example, a 438 dp width doubles
        // every x. After all paths are added, build() produces the image, and also stores it in
        // the cache before the getter returns it.
        return ImageVector.Builder(
            name = "SubscriptionLogo",
            defaultWidth = 219.dp,
            defaultHeight = 23.dp,
            viewportWidth = 219f,
            viewportHeight = 23f
        ).apply {
            // First of six filled paths that form the left-hand mark. All use NonZero fill with
            // stroke = null, so the stroke settings have no effect. They come in mirrored pairs
            // about x ≈ 15.03: this path's 13.38 and 3.34 match 16.68 and 26.72 in the next path,
            // and each pair sums to about 30.06.
            path(
                fill = SolidColor(Color(0xFFFCCC12)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Starts on the shared bottom edge y = 20.55 and runs diagonally up to (4.91,
                // 14.86). It then curves round to (3.34, 20.55), and the horizontal step returns
                // along the bottom edge to the start.
                moveTo(13.38f, 20.55f)
                lineTo(4.91f, 14.86f)
                curveTo(2.74f, 13.41f, 0.61f, 14.89f, 0.16f, 16.41f)
                curveTo(-0.51f, 18.66f, 0.99f, 20.55f, 3.34f, 20.55f)
                horizontalLineTo(13.38f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF05AC3F)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Mirror of the path above. It traces the curves first and the diagonal last, but
                // a single closed contour fills the same area whichever way it runs.
                moveTo(26.72f, 20.55f)
                curveTo(29.07f, 20.55f, 30.57f, 18.66f, 29.9f, 16.41f)
                curveTo(29.45f, 14.88f, 27.32f, 13.4f, 25.16f, 14.86f)
                lineTo(16.68f, 20.55f)
                horizontalLineTo(26.72f)
                close()
            }
            // Pairs with the next path about the same axis: 21.46 + 8.59 = 30.05 and 17.11 + 12.94
            // = 30.05. Both come down to a tip at y = 17.31.
            path(
                fill = SolidColor(Color(0xFF6E55DC)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Runs from the right end of the rounded top down to the tip (17.11, 17.31), then
                // back up to x 15.87. The two curves whose control point repeats their end point,
                // (17.71, 6.7) and (16.9, 6.3), bend the left side into a notch before the arc
                // over the top near y 3.
                moveTo(21.46f, 7.31f)
                lineTo(17.11f, 17.31f)
                lineTo(15.87f, 8.61f)
                curveTo(15.71f, 7.43f, 17.71f, 6.7f, 17.71f, 6.7f)
                curveTo(17.52f, 6.29f, 16.9f, 6.3f, 16.9f, 6.3f)
                horizontalLineTo(15.54f)
                curveTo(15.33f, 4.16f, 17.25f, 2.61f, 19.34f, 3.09f)
                curveTo(21.39f, 3.55f, 22.13f, 5.78f, 21.46f, 7.31f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFEF1541)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // This outline goes straight from the tip (12.94, 17.31) back to the start (14.49,
                // 6.44), so it has no notch like its mirror in the previous path.
                moveTo(14.49f, 6.44f)
                curveTo(14.81f, 4.24f, 12.85f, 2.6f, 10.71f, 3.08f)
                curveTo(8.66f, 3.55f, 7.92f, 5.78f, 8.59f, 7.31f)
                lineTo(12.94f, 17.31f)
                lineTo(14.49f, 6.44f)
                close()
            }
            // Pairs with the next path: 12.59 + 17.45 = 30.04 and 3.88 + 26.16 = 30.04. These two
            // reach down to y = 18.95, below the 17.31 tips of the pair above.
            path(
                fill = SolidColor(Color(0xFFFF7112)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(12.59f, 18.95f)
                lineTo(8.42f, 9.37f)
                curveTo(7.44f, 7.14f, 4.86f, 6.87f, 3.42f, 8.18f)
                curveTo(2.41f, 9.09f, 1.63f, 11.59f, 3.88f, 13.11f)
                // The last two steps differ by 0.01 in x, and the second lands exactly on the
                // moveTo point. close() therefore adds no further segment.
                lineTo(12.58f, 18.95f)
                lineTo(12.59f, 18.95f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF069DE0)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(26.16f, 13.11f)
                curveTo(28.42f, 11.59f, 27.63f, 9.09f, 26.62f, 8.18f)
                curveTo(25.19f, 6.87f, 22.6f, 7.15f, 21.62f, 9.37f)
                lineTo(17.45f, 18.95f)
                // As in the mirrored path, the final horizontal step of 0.01 returns exactly to
                // the start (26.16, 13.11) before close().
                lineTo(26.15f, 13.11f)
                horizontalLineTo(26.16f)
                close()
            }
            // First of seven black paths between x ≈ 32 and 168. The straight-edged outlines run
            // from the top edge 3.46 to the bottom edge 20.55, while the rounded ones reach 3.0
            // and 21.0. Two of them overlap: one ends at x 151.4 and the next starts at 151.29, so
            // the later one paints over that 0.11 strip.
            path(
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Starts at the lower tip of an opening on the right side, (84.21, 15.01). The
                // first steps and a later run near (83.2, 8.9) are each under 0.2 units long. The
                // inner contour sweeps left to x 73.33 and back up to the upper tip near (83.1,
                // 9).
                moveTo(84.21f, 15.01f)
                lineTo(84.12f, 14.9f)
                lineTo(84.0f, 14.74f)
                curveTo(82.32f, 16.18f, 81.25f, 17.0f, 78.83f, 17.0f)
                horizontalLineTo(78.73f)
                curveTo(75.4f, 17.0f, 73.33f, 14.39f, 73.33f, 11.98f)
                curveTo(73.33f, 9.22f, 75.76f, 6.97f, 78.75f, 6.97f)
                curveTo(81.15f, 6.98f, 82.42f, 8.29f, 83.03f, 8.91f)
                lineTo(83.12f, 9.01f)
                lineTo(83.19f, 8.94f)
                lineTo(83.2f, 8.93f)
                lineTo(83.26f, 8.88f)
                lineTo(83.36f, 8.77f)
                // Crosses to the outer contour at (85.92, 6.19), the upper outer end of the
                // opening. The outer contour goes round the left side at x 69.36, about 4 units
                // outside the inner one, and returns to (86.55, 17.76).
                lineTo(85.92f, 6.19f)
                curveTo(85.61f, 5.88f, 83.22f, 3.0f, 78.76f, 3.0f)
                curveTo(73.63f, 3.0f, 69.38f, 6.92f, 69.36f, 11.96f)
                curveTo(69.36f, 16.85f, 73.45f, 20.97f, 78.72f, 21.0f)
                curveTo(82.68f, 21.0f, 84.69f, 19.37f, 86.55f, 17.76f)
                // Ends 0.01 short of the start, and the horizontal step closes that gap so close()
                // meets the moveTo point exactly.
                lineTo(84.2f, 15.01f)
                horizontalLineTo(84.21f)
                close()
            }
            // The outer contour spans x 51.95–67.83, and the two later subpaths become holes. The
            // outer one runs clockwise on screen (left along the bottom, up, then right along the
            // top), while each inner one runs counter-clockwise. Under NonZero their winding
            // numbers cancel, which leaves the inner areas empty. Reversing an inner subpath would
            // fill it instead.
            path(
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(67.83f, 15.17f)
                curveTo(67.83f, 19.83f, 64.12f, 20.56f, 61.81f, 20.56f)
                horizontalLineTo(51.95f)
                verticalLineTo(3.46f)
                horizontalLineTo(61.8f)
                curveTo(64.83f, 3.46f, 67.24f, 5.19f, 67.24f, 8.42f)
                // The two curves meet at (65.27, 11.35), pinching the right side into an upper and
                // a lower bulge.
                curveTo(67.24f, 10.02f, 66.13f, 10.91f, 65.27f, 11.35f)
                curveTo(66.67f, 12.06f, 67.83f, 13.11f, 67.83f, 15.17f)
                close()
                // First hole: x 55.54–63.38 by y 6.66–9.9, traced down, right, up and then left.
                moveTo(55.54f, 6.66f)
                verticalLineTo(9.9f)
                horizontalLineTo(61.36f)
                curveTo(62.32f, 9.9f, 63.38f, 9.49f, 63.38f, 8.29f)
                curveTo(63.38f, 7.09f, 62.55f, 6.66f, 61.23f, 6.66f)
                horizontalLineTo(55.54f)
                close()
                // Second hole: x 55.54–63.99 by y 13.11–17.2. Its final line steps 0.01 back to
                // the start before close().
                moveTo(63.98f, 15.17f)
                curveTo(63.98f, 13.53f, 62.63f, 13.11f, 61.3f, 13.11f)
                horizontalLineTo(55.54f)
                verticalLineTo(17.2f)
                horizontalLineTo(61.45f)
                curveTo(62.52f, 17.2f, 63.99f, 16.82f, 63.99f, 15.18f)
                lineTo(63.98f, 15.17f)
                close()
            }
            // Two verticals joined by a slanted band whose upper edge runs from (36.84, 3.46) to
            // (45.04, 14.51) and whose lower edge runs from (44.79, 20.55) to (36.59, 9.46). The
            // path starting at x 92.97 repeats this outline shifted about 60.1 in x (32.86 →
            // 92.97, 48.78 → 108.88). A change to one does not carry over to the other.
            path(
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(32.86f, 3.46f)
                horizontalLineTo(36.84f)
                lineTo(45.04f, 14.51f)
                verticalLineTo(3.46f)
                horizontalLineTo(48.78f)
                verticalLineTo(20.55f)
                horizontalLineTo(44.79f)
                lineTo(36.59f, 9.46f)
                verticalLineTo(20.55f)
                horizontalLineTo(32.86f)
                verticalLineTo(3.46f)
                close()
            }
            // One contour with three arms to the right. Their right ends stop at 126.26, 124.74
            // and 126.47, so the arms differ in length. The final lineTo steps 0.01 from y 16.94
            // to 16.95 to meet the bottom arm.
            path(
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(126.47f, 16.95f)
                verticalLineTo(20.55f)
                horizontalLineTo(112.04f)
                verticalLineTo(3.46f)
                horizontalLineTo(126.26f)
                verticalLineTo(6.88f)
                horizontalLineTo(115.66f)
                verticalLineTo(9.89f)
                horizontalLineTo(124.74f)
                verticalLineTo(13.32f)
                horizontalLineTo(115.66f)
                verticalLineTo(16.94f)
                lineTo(126.47f, 16.95f)
                close()
            }
            // Same outline as the path starting at x 32.86, offset by about 60.1 in x.
            path(
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(92.97f, 3.46f)
                horizontalLineTo(96.96f)
                lineTo(105.15f, 14.51f)
                verticalLineTo(3.46f)
                horizontalLineTo(108.88f)
                verticalLineTo(20.55f)
                horizontalLineTo(104.91f)
                lineTo(96.7f, 9.46f)
                verticalLineTo(20.55f)
                horizontalLineTo(92.97f)
                verticalLineTo(3.46f)
                close()
            }
            // A zigzag of four slanted bands. The top openings span 127.82–131.35 and
            // 147.88–151.4, and the middle run 137.68–141.54. The inner peak sits at (139.61,
            // 9.78), and the bottoms span 132.48–136.27 and 142.95–146.75.
            path(
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(147.88f, 3.46f)
                lineTo(144.76f, 14.59f)
                lineTo(141.54f, 3.46f)
                horizontalLineTo(137.68f)
                lineTo(134.47f, 14.59f)
                lineTo(131.35f, 3.46f)
                horizontalLineTo(127.82f)
                lineTo(132.48f, 20.55f)
                horizontalLineTo(136.27f)
                lineTo(139.61f, 9.78f)
                lineTo(142.95f, 20.55f)
                horizontalLineTo(146.75f)
                lineTo(151.4f, 3.46f)
                horizontalLineTo(147.88f)
                close()
            }
            // One contour made almost entirely of cubic curves. Only the straight segments ending
            // at (167.05, 4.78) and (151.29, 18.16) cut across the two ends. The last curve stops
            // at y 10.9, so the vertical step of 0.01 returns to the start before close().
            path(
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(164.26f, 10.91f)
                curveTo(161.4f, 9.69f, 156.33f, 10.62f, 156.36f, 8.28f)
                curveTo(156.37f, 7.37f, 157.69f, 6.6f, 159.78f, 6.58f)
                curveTo(162.14f, 6.56f, 165.14f, 7.83f, 165.14f, 7.83f)
                lineTo(167.05f, 4.78f)
                curveTo(167.05f, 4.78f, 163.18f, 3.0f, 159.85f, 3.0f)
                curveTo(154.79f, 3.0f, 152.39f, 5.25f, 152.39f, 8.05f)
                curveTo(152.39f, 10.85f, 153.99f, 12.08f, 154.86f, 12.5f)
                curveTo(157.68f, 13.88f, 160.84f, 13.5f, 162.54f, 14.37f)
                curveTo(164.4f, 15.3f, 163.66f, 17.55f, 159.85f, 17.22f)
                curveTo(157.04f, 16.99f, 155.39f, 16.43f, 153.37f, 15.23f)
                lineTo(151.29f, 18.16f)
                curveTo(155.22f, 20.6f, 159.0f, 20.99f, 159.85f, 20.99f)
                curveTo(162.82f, 21.01f, 167.63f, 20.21f, 167.55f, 15.3f)
                curveTo(167.53f, 13.3f, 166.56f, 11.89f, 164.26f, 10.9f)
                verticalLineTo(10.91f)
                close()
            }
            // The badge contents are clipped to a rounded rectangle.
            group (
                clipPathData = PathBuilder().apply {
                    // The clip is 46 by 23 at x 173–219. Each straight edge stops 2 short of a
                    // corner (the top edge runs 175 to 217), and a radius-2 quarter arc turns it
                    // onto the next edge. .nodes passes just the path commands to the group.
                    moveTo(175f, 0f)
                    lineTo(217f, 0f)
                    arcTo(2f, 2f, 0f, false, true, 219f, 2f)
                    lineTo(219f, 21f)
                    arcTo(2f, 2f, 0f, false, true, 217f, 23f)
                    lineTo(175f, 23f)
                    arcTo(2f, 2f, 0f, false, true, 173f, 21f)
                    lineTo(173f, 2f)
                    arcTo(2f, 2f, 0f, false, true, 175f, 0f)
                    close()
                }.nodes
            ) {
                // Relative steps of +46, +23 and −46 trace the full panel from (173, 0), so moving
                // the moveTo moves the whole rectangle. The clip rounds its corners.
                path(
                    fill = SolidColor(Color(0xFFFFFFFF)),
                    fillAlpha = 1f,
                    stroke = null,
                    strokeAlpha = 1f,
                    strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4f,
                    pathFillType = PathFillType.NonZero
                ) {
                    moveTo(173f, 0f)
                    horizontalLineToRelative(46f)
                    verticalLineToRelative(23f)
                    horizontalLineToRelative(-46f)
                    close()
                }
                // Each of the following ellipse paths moves to the ellipse's left end, then draws
                // two relative arcs: one goes right by the full width and one comes back. The
                // centre is the start plus one x radius; here that is 163.42 + 13.42 = 176.84 at y
                // 7.67. This ellipse reaches left to x 163.42, beyond 173, and the clip trims it
                // to the panel.
                path(
                    fill = SolidColor(Color(0xFFFCCC12)),
                    fillAlpha = 1f,
                    stroke = null,
                    strokeAlpha = 1f,
                    strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4f,
                    pathFillType = PathFillType.NonZero
                ) {
                    moveTo(163.42f, 7.67f)
                    arcToRelative(13.42f, 11.93f, 0f, isMoreThanHalf = true, isPositiveArc = false, 26.83f, 0f)
                    arcToRelative(13.42f, 11.93f, 0f, isMoreThanHalf = true, isPositiveArc = false, -26.83f, 0f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF6E55DC)),
                    fillAlpha = 1f,
                    stroke = null,
                    strokeAlpha = 1f,
                    strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Centre at 196 + 12.46 = 208.46, y 5.96, with radii 12.46 by 11.07. Its right
                    // end at 220.92 lies past 219, so the clip cuts it there.
                    moveTo(196f, 5.96f)
                    arcToRelative(12.46f, 11.07f, 0f, isMoreThanHalf = true, isPositiveArc = false, 24.92f, 0f)
                    arcToRelative(12.46f, 11.07f, 0f, isMoreThanHalf = true, isPositiveArc = false, -24.92f, 0f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF05AC3F)),
                    fillAlpha = 1f,
                    stroke = null,
                    strokeAlpha = 1f,
                    strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Centre (195.04, 19.59). Its lower half reaches y 30.66, well below the
                    // panel's 23.
                    moveTo(182.58f, 19.59f)
                    arcToRelative(12.46f, 11.07f, 0f, isMoreThanHalf = true, isPositiveArc = false, 24.92f, 0f)
                    arcToRelative(12.46f, 11.07f, 0f, isMoreThanHalf = true, isPositiveArc = false, -24.92f, 0f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFFFF7112)),
                    fillAlpha = 1f,
                    stroke = null,
                    strokeAlpha = 1f,
                    strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Centre (174.92, 20.44), with the same 13.42 by 11.93 radii as the first
                    // ellipse.
                    moveTo(161.5f, 20.44f)
                    arcToRelative(13.42f, 11.93f, 0f, isMoreThanHalf = true, isPositiveArc = false, 26.83f, 0f)
                    arcToRelative(13.42f, 11.93f, 0f, isMoreThanHalf = true, isPositiveArc = false, -26.83f, 0f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFFEF1541)),
                    fillAlpha = 1f,
                    stroke = null,
                    strokeAlpha = 1f,
                    strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Centre about (190.25, 4.26), with radii 9.58 by 8.52, the smallest ellipse
                    // in the group.
                    moveTo(180.67f, 4.26f)
                    arcToRelative(9.58f, 8.52f, 0f, isMoreThanHalf = true, isPositiveArc = false, 19.17f, 0f)
                    arcToRelative(9.58f, 8.52f, 0f, isMoreThanHalf = true, isPositiveArc = false, -19.17f, 0f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF069DE0)),
                    fillAlpha = 1f,
                    stroke = null,
                    strokeAlpha = 1f,
                    strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Centre (213.25, 18.74), with radii 12.46 by 11.07.
                    moveTo(200.79f, 18.74f)
                    arcToRelative(12.46f, 11.07f, 0f, isMoreThanHalf = true, isPositiveArc = false, 24.92f, 0f)
                    arcToRelative(12.46f, 11.07f, 0f, isMoreThanHalf = true, isPositiveArc = false, -24.92f, 0f)
                    close()
                }
                // Fills the whole 46 by 23 panel at full alpha, trimmed to rounded corners by the
                // clip. The white outlines after it are painted on top of this fill.
                path(
                    fill = SolidColor(Color(0xFF1B4698)),
                    fillAlpha = 1f,
                    stroke = null,
                    strokeAlpha = 1f,
                    strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4f,
                    pathFillType = PathFillType.NonZero
                ) {
                    moveTo(173f, 0f)
                    horizontalLineToRelative(46f)
                    verticalLineToRelative(23f)
                    horizontalLineToRelative(-46f)
                    close()
                }
                // Three white outlines between y 4.85 and 17.74 on the 0–23 panel: x 177.46–188.2,
                // 190.18–201.2 and 203.64–214.4. The last one has two holes.
                path(
                    fill = SolidColor(Color(0xFFFFFFFF)),
                    fillAlpha = 1f,
                    stroke = null,
                    strokeAlpha = 1f,
                    strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // A single contour of curves. The straight steps to (180.2, 12.99) and
                    // (185.21, 9.36) cut the two stroke ends.
                    moveTo(177.46f, 13.09f)
                    lineTo(180.2f, 12.99f)
                    curveTo(180.32f, 14.7f, 181.6f, 15.39f, 183.14f, 15.39f)
                    curveTo(184.46f, 15.39f, 185.29f, 14.88f, 185.29f, 14.05f)
                    curveTo(185.29f, 13.22f, 184.56f, 13.03f, 183.47f, 12.81f)
                    lineTo(181.15f, 12.4f)
                    curveTo(179.18f, 12.02f, 177.78f, 10.92f, 177.78f, 8.81f)
                    curveTo(177.78f, 6.37f, 179.69f, 4.85f, 182.7f, 4.85f)
                    curveTo(186.07f, 4.85f, 187.9f, 6.53f, 187.96f, 9.28f)
                    lineTo(185.21f, 9.36f)
                    curveTo(185.13f, 7.91f, 184.12f, 7.2f, 182.68f, 7.2f)
                    curveTo(181.42f, 7.2f, 180.71f, 7.71f, 180.71f, 8.56f)
                    curveTo(180.71f, 9.27f, 181.27f, 9.52f, 182.17f, 9.7f)
                    lineTo(184.5f, 10.11f)
                    curveTo(187.04f, 10.57f, 188.2f, 11.83f, 188.2f, 13.86f)
                    curveTo(188.2f, 16.42f, 185.98f, 17.74f, 183.14f, 17.74f)
                    curveTo(179.83f, 17.74f, 177.46f, 16.1f, 177.46f, 13.09f)
                    close()
                    // A U-shaped contour: two uprights from y 5.09, each 2.98 wide, joined by a
                    // curved bottom at y 17.74. The gap between them runs from x 193.16 to 198.22.
                    moveTo(195.68f, 17.74f)
                    curveTo(192.59f, 17.74f, 190.18f, 16.24f, 190.18f, 12.61f)
                    verticalLineTo(5.09f)
                    horizontalLineTo(193.16f)
                    verticalLineTo(12.18f)
                    curveTo(193.16f, 14.17f, 193.87f, 15.21f, 195.68f, 15.21f)
                    curveTo(197.51f, 15.21f, 198.22f, 14.17f, 198.22f, 12.2f)
                    verticalLineTo(5.09f)
                    horizontalLineTo(201.2f)
                    verticalLineTo(12.61f)
                    curveTo(201.2f, 16.24f, 198.79f, 17.74f, 195.68f, 17.74f)
                    close()
                    // The outer contour runs clockwise on screen, and the two subpaths after it
                    // run counter-clockwise. Under NonZero that makes them holes, the same
                    // arrangement as in the black outline with two holes.
                    moveTo(214.4f, 14.09f)
                    curveTo(214.4f, 16.24f, 212.74f, 17.5f, 209.85f, 17.5f)
                    horizontalLineTo(203.64f)
                    verticalLineTo(5.09f)
                    horizontalLineTo(209.47f)
                    curveTo(212.64f, 5.09f, 214.04f, 6.43f, 214.04f, 8.5f)
                    curveTo(214.04f, 9.88f, 213.12f, 10.84f, 211.8f, 11.06f)
                    curveTo(213.27f, 11.35f, 214.4f, 12.32f, 214.4f, 14.09f)
                    close()
                    // Lower hole: x 206.54–211.34 by y 12.36–15.1.
                    moveTo(209.39f, 12.36f)
                    horizontalLineTo(206.54f)
                    verticalLineTo(15.1f)
                    horizontalLineTo(209.41f)
                    curveTo(210.73f, 15.1f, 211.34f, 14.56f, 211.34f, 13.74f)
                    curveTo(211.34f, 12.91f, 210.73f, 12.36f, 209.39f, 12.36f)
                    close()
                    // Upper hole: x 206.54–210.95 by y 7.47–10.11.
                    moveTo(206.54f, 7.47f)
                    verticalLineTo(10.11f)
                    horizontalLineTo(209.14f)
                    curveTo(210.44f, 10.11f, 210.95f, 9.54f, 210.95f, 8.81f)
                    curveTo(210.95f, 8.04f, 210.44f, 7.47f, 209.14f, 7.47f)
                    horizontalLineTo(206.54f)
                    close()
                }
            }
        }.build().also { cachedSubscriptionLogo = it }
    }
