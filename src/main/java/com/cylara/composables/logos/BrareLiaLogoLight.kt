package com.cylara.composables.logos

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathData
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Builds the vector on the first read and stores it in the private backing field below, so later
 * reads return that same instance instead of rebuilding every path.
 */
val BrareLiaLogoLight: ImageVector
	get() {
		if (_BrareLiaLogoLight != null) {
			// The `!!` is needed because Kotlin does not smart-cast a mutable top-level property
			// after a null check, even though the branch only runs when the field is non-null.
			return _BrareLiaLogoLight!!
		}
		// Default size and viewport are both 165 by 126, so one path unit is one dp at the default
		// size; at any other size Compose scales every coordinate below by the same factor.
		_BrareLiaLogoLight = ImageVector.Builder(name = "BrareLiaLogoLight", defaultWidth = 165.0.dp, defaultHeight =
				126.0.dp, viewportWidth = 165.0f, viewportHeight = 126.0f).apply {
			// Clip everything to the logo bounds
			group(clipPathData = PathData {
				// The clip rectangle spans x 0 to 165 and y 0.47 to 125.81 (0.47 + 125.34), so
				// anything outside is cut off, such as curve controls at x -2.8 or 165.09 and the
				// y -1.65 control near the top.
				moveTo(x = -0.0f, y = 0.47f)
				horizontalLineToRelative(dx = 165.0f)
				verticalLineToRelative(dy = 125.34f)
				horizontalLineToRelative(dx = -165.0f)
				close()
			}) {
				// All paths use a non-null fill and a null stroke, so the stroke width, cap, join
				// and miter values have no visible effect; the ARGB colours all have alpha FF, so
				// each path is fully opaque and later paths paint over earlier ones where they
				// overlap.
				path(fill = SolidColor(Color(0xFFFFFFFF)), stroke = null, strokeLineWidth = 0.0f,
						strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
						pathFillType = DefaultFillType) {
					// A single closed outline of cubic curves joined by two straight segments,
					// drawn between x 145.18 and about 165.
					moveTo(x = 160.96f, y = 113.55f)
					curveTo(x1 = 157.5f, y1 = 112.08f, x2 = 151.29f, y2 = 113.19f, x3 = 151.35f, y3 =
							110.36f)
					curveTo(x1 = 151.35f, y1 = 109.28f, x2 = 152.95f, y2 = 108.31f, x3 = 155.51f, y3 =
							108.31f)
					curveTo(x1 = 158.4f, y1 = 108.31f, x2 = 162.05f, y2 = 109.82f, x3 = 162.05f, y3 =
							109.82f)
					lineTo(x = 164.37f, y = 106.14f)
					curveTo(x1 = 164.37f, y1 = 106.14f, x2 = 159.64f, y2 = 103.98f, x3 = 155.6f, y3 =
							103.98f)
					curveTo(x1 = 149.43f, y1 = 103.98f, x2 = 146.51f, y2 = 106.69f, x3 = 146.51f, y3 =
							110.09f)
					curveTo(x1 = 146.51f, y1 = 113.49f, x2 = 148.46f, y2 = 114.97f, x3 = 149.52f, y3 =
							115.48f)
					curveTo(x1 = 152.95f, y1 = 117.14f, x2 = 156.81f, y2 = 116.69f, x3 = 158.88f, y3 =
							117.74f)
					curveTo(x1 = 161.14f, y1 = 118.89f, x2 = 160.27f, y2 = 121.6f, x3 = 155.6f, y3 =
							121.21f)
					curveTo(x1 = 152.2f, y1 = 120.93f, x2 = 150.15f, y2 = 120.24f, x3 = 147.71f, y3 =
							118.79f)
					lineTo(x = 145.18f, y = 122.35f)
					curveTo(x1 = 149.97f, y1 = 125.3f, x2 = 154.58f, y2 = 125.78f, x3 = 155.6f, y3 =
							125.78f)
					curveTo(x1 = 159.21f, y1 = 125.78f, x2 = 165.09f, y2 = 124.85f, x3 = 165.0f, y3 =
							118.89f)
					curveTo(x1 = 164.97f, y1 = 116.48f, x2 = 163.79f, y2 = 114.76f, x3 = 160.99f, y3 =
							113.55f)
					// The last curve ends at x 160.99, and this 0.03-unit step returns to the
					// start x of 160.96 before `close()`.
					horizontalLineTo(x = 160.96f)
					close()
				}
				path(fill = SolidColor(Color(0xFFFFFFFF)), stroke = null, strokeLineWidth = 0.0f,
						strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
						pathFillType = DefaultFillType) {
					// The first short segments and the final two segments meet at the start point
					// (63.41, 118.52) within 0.03 units, so `close()` adds almost no edge.
					moveTo(x = 63.41f, y = 118.52f)
					lineTo(x = 63.28f, y = 118.37f)
					lineTo(x = 63.13f, y = 118.19f)
					curveTo(x1 = 61.09f, y1 = 119.94f, x2 = 59.79f, y2 = 120.93f, x3 = 56.84f, y3 =
							120.93f)
					horizontalLineTo(x = 56.72f)
					curveTo(x1 = 52.65f, y1 = 120.93f, x2 = 50.15f, y2 = 117.77f, x3 = 50.15f, y3 =
							114.88f)
					curveTo(x1 = 50.15f, y1 = 111.54f, x2 = 53.1f, y2 = 108.82f, x3 = 56.75f, y3 =
							108.82f)
					curveTo(x1 = 59.67f, y1 = 108.82f, x2 = 61.24f, y2 = 110.42f, x3 = 61.96f, y3 =
							111.17f)
					lineTo(x = 62.08f, y = 111.29f)
					lineTo(x = 62.17f, y = 111.2f)
					lineTo(x = 62.23f, y = 111.14f)
					lineTo(x = 62.35f, y = 111.02f)
					lineTo(x = 65.48f, y = 107.89f)
					curveTo(x1 = 65.09f, y1 = 107.5f, x2 = 62.17f, y2 = 104.04f, x3 = 56.75f, y3 =
							104.04f)
					curveTo(x1 = 50.51f, y1 = 104.04f, x2 = 45.3f, y2 = 108.79f, x3 = 45.27f, y3 =
							114.88f)
					// This curve ends at y 125.81, exactly the bottom edge of the clip rectangle,
					// so the lowest point is not trimmed.
					curveTo(x1 = 45.27f, y1 = 120.81f, x2 = 50.24f, y2 = 125.78f, x3 = 56.69f, y3 =
							125.81f)
					curveTo(x1 = 61.51f, y1 = 125.81f, x2 = 63.98f, y2 = 123.82f, x3 = 66.24f, y3 =
							121.9f)
					lineTo(x = 63.38f, y = 118.55f)
					lineTo(x = 63.41f, y = 118.52f)
					close()
				}
				path(fill = SolidColor(Color(0xFFFFFFFF)), stroke = null, strokeLineWidth = 0.0f,
						strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
						pathFillType = DefaultFillType) {
					// The outer contour here runs clockwise on screen, and the two inner contours
					// from 111 and 120 run the other way, so the default non-zero fill leaves
					// those inner regions as holes.
					moveTo(x = 43.44f, y = 118.7f)
					curveTo(x1 = 43.44f, y1 = 124.33f, x2 = 38.92f, y2 = 125.21f, x3 = 36.12f, y3 =
							125.21f)
					horizontalLineTo(x = 24.1f)
					verticalLineTo(y = 104.52f)
					horizontalLineTo(x = 36.12f)
					curveTo(x1 = 39.79f, y1 = 104.52f, x2 = 42.74f, y2 = 106.59f, x3 = 42.74f, y3 =
							110.54f)
					curveTo(x1 = 42.74f, y1 = 112.47f, x2 = 41.39f, y2 = 113.55f, x3 = 40.33f, y3 =
							114.06f)
					curveTo(x1 = 42.05f, y1 = 114.91f, x2 = 43.44f, y2 = 116.2f, x3 = 43.44f, y3 =
							118.7f)
					close()
					// First hole: down the left edge at x 28.47, right along the bottom, curving
					// back up, then left along the top, which winds opposite to the outer contour.
					moveTo(x = 28.47f, y = 108.4f)
					verticalLineTo(y = 112.32f)
					horizontalLineTo(x = 35.55f)
					curveTo(x1 = 36.72f, y1 = 112.32f, x2 = 38.02f, y2 = 111.83f, x3 = 38.02f, y3 =
							110.36f)
					curveTo(x1 = 38.02f, y1 = 108.88f, x2 = 37.02f, y2 = 108.4f, x3 = 35.4f, y3 =
							108.4f)
					horizontalLineTo(x = 28.47f)
					close()
					// Second hole, from y 116.2 to 121.14, also wound against the outer contour so
					// it stays unfilled.
					moveTo(x = 38.74f, y = 118.7f)
					curveTo(x1 = 38.74f, y1 = 116.71f, x2 = 37.08f, y2 = 116.2f, x3 = 35.49f, y3 =
							116.2f)
					horizontalLineTo(x = 28.47f)
					verticalLineTo(y = 121.14f)
					horizontalLineTo(x = 35.67f)
					curveTo(x1 = 36.99f, y1 = 121.14f, x2 = 38.77f, y2 = 120.69f, x3 = 38.77f, y3 =
							118.7f)
					// Moves 0.03 units back from 38.77 to the start x of 38.74 before closing.
					horizontalLineTo(x = 38.74f)
					close()
				}
				path(fill = SolidColor(Color(0xFFFFFFFF)), stroke = null, strokeLineWidth = 0.0f,
						strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
						pathFillType = DefaultFillType) {
					// A straight-edged outline with two diagonal edges; the path at 168 has the
					// same shape shifted right by 73.25 units (for example 0.82 to 74.07 and 20.21
					// to 93.46).
					moveTo(x = 0.82f, y = 104.54f)
					horizontalLineTo(x = 5.67f)
					lineTo(x = 15.67f, y = 117.92f)
					verticalLineTo(y = 104.54f)
					horizontalLineTo(x = 20.21f)
					verticalLineTo(y = 125.24f)
					horizontalLineTo(x = 15.36f)
					lineTo(x = 5.37f, y = 111.8f)
					verticalLineTo(y = 125.24f)
					horizontalLineTo(x = 0.82f)
					verticalLineTo(y = 104.54f)
					close()
				}
				path(fill = SolidColor(Color(0xFFFFFFFF)), stroke = null, strokeLineWidth = 0.0f,
						strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
						pathFillType = DefaultFillType) {
					// A single polygon of only horizontal and vertical edges from x 97.32 to
					// 114.91, with three bars reaching right from a vertical spine.
					moveTo(x = 114.91f, y = 120.87f)
					verticalLineTo(y = 125.24f)
					horizontalLineTo(x = 97.32f)
					verticalLineTo(y = 104.54f)
					horizontalLineTo(x = 114.64f)
					verticalLineTo(y = 108.7f)
					horizontalLineTo(x = 101.72f)
					verticalLineTo(y = 112.34f)
					horizontalLineTo(x = 112.8f)
					verticalLineTo(y = 116.47f)
					horizontalLineTo(x = 101.72f)
					verticalLineTo(y = 120.87f)
					horizontalLineTo(x = 114.91f)
					close()
				}
				path(fill = SolidColor(Color(0xFFFFFFFF)), stroke = null, strokeLineWidth = 0.0f,
						strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
						pathFillType = DefaultFillType) {
					moveTo(x = 74.07f, y = 104.54f)
					horizontalLineTo(x = 78.92f)
					lineTo(x = 88.92f, y = 117.92f)
					verticalLineTo(y = 104.54f)
					horizontalLineTo(x = 93.46f)
					verticalLineTo(y = 125.24f)
					horizontalLineTo(x = 88.61f)
					lineTo(x = 78.62f, y = 111.8f)
					verticalLineTo(y = 125.24f)
					horizontalLineTo(x = 74.07f)
					verticalLineTo(y = 104.54f)
					close()
				}
				path(fill = SolidColor(Color(0xFFFFFFFF)), stroke = null, strokeLineWidth = 0.0f,
						strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
						pathFillType = DefaultFillType) {
					// A zigzag polygon from x 116.54 to 145.3: its lower corners sit at y 118.01
					// and 125.24, and its inner top apex is at (130.9, 112.19).
					moveTo(x = 140.99f, y = 104.54f)
					lineTo(x = 137.17f, y = 118.01f)
					lineTo(x = 133.28f, y = 104.54f)
					horizontalLineTo(x = 128.55f)
					lineTo(x = 124.64f, y = 118.01f)
					lineTo(x = 120.84f, y = 104.54f)
					horizontalLineTo(x = 116.54f)
					lineTo(x = 122.23f, y = 125.24f)
					horizontalLineTo(x = 126.84f)
					lineTo(x = 130.9f, y = 112.19f)
					lineTo(x = 134.97f, y = 125.24f)
					horizontalLineTo(x = 139.61f)
					lineTo(x = 145.3f, y = 104.54f)
					horizontalLineTo(x = 140.99f)
					close()
				}
				// This path has no `close()`, but a filled path is still closed for filling, here
				// by a straight edge from (117.83, 23.92) back to the start at (117.83, 23.98).
				path(fill = SolidColor(Color(0xFF6E55DC)), stroke = null, strokeLineWidth = 0.0f,
						strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
						pathFillType = DefaultFillType) {
					// Nearly the mirror of the path at 231 about x 82.5: 117.83 pairs with 47.17
					// and 93.94 with 71.05, and each pair sums to about 165.
					moveTo(x = 117.83f, y = 23.98f)
					lineTo(x = 93.94f, y = 78.49f)
					lineTo(x = 87.14f, y = 31.12f)
					curveTo(x1 = 86.26f, y1 = 24.67f, x2 = 97.23f, y2 = 20.69f, x3 = 97.23f, y3 =
							20.69f)
					curveTo(x1 = 96.23f, y1 = 18.47f, x2 = 92.77f, y2 = 18.5f, x3 = 92.77f, y3 =
							18.5f)
					horizontalLineTo(x = 85.36f)
					curveTo(x1 = 84.19f, y1 = 6.84f, x2 = 94.76f, y2 = -1.65f, x3 = 106.17f, y3 =
							0.94f)
					curveTo(x1 = 117.41f, y1 = 3.44f, x2 = 121.47f, y2 = 15.63f, x3 = 117.83f, y3 =
							23.92f)
				}
				// Mirrors the path at 257 about the viewport centre: 73.46 + 91.54 = 165 and 18.29
				// + 146.68 = 164.97, both on the baseline y of about 96.15.
				path(fill = SolidColor(Color(0xFFFCCC12)), stroke = null, strokeLineWidth = 0.0f,
						strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
						pathFillType = DefaultFillType) {
					moveTo(x = 73.46f, y = 96.15f)
					lineTo(x = 26.93f, y = 65.13f)
					curveTo(x1 = 15.09f, y1 = 57.21f, x2 = 3.38f, y2 = 65.28f, x3 = 0.88f, y3 =
							73.62f)
					curveTo(x1 = -2.8f, y1 = 85.91f, x2 = 5.43f, y2 = 96.15f, x3 = 18.29f, y3 =
							96.15f)
					horizontalLineTo(x = 73.46f)
					close()
				}
				path(fill = SolidColor(Color(0xFFEF1541)), stroke = null, strokeLineWidth = 0.0f,
						strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
						pathFillType = DefaultFillType) {
					moveTo(x = 79.58f, y = 19.28f)
					curveTo(x1 = 81.3f, y1 = 7.23f, x2 = 70.51f, y2 = -1.66f, x3 = 58.83f, y3 =
							0.96f)
					curveTo(x1 = 47.59f, y1 = 3.46f, x2 = 43.53f, y2 = 15.69f, x3 = 47.17f, y3 =
							23.95f)
					lineTo(x = 71.05f, y = 78.46f)
					lineTo(x = 79.58f, y = 19.25f)
					// The previous line ends at y 19.25, and this 0.03-unit step returns to the
					// start y of 19.28 so the closing edge has almost no length.
					verticalLineTo(y = 19.28f)
					close()
				}
				path(fill = SolidColor(Color(0xFFFF7112)), stroke = null, strokeLineWidth = 0.0f,
						strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
						pathFillType = DefaultFillType) {
					// Pairs with the path at 269 across x 82.5: 69.16 + 95.87 = 165.03 and 21.36 +
					// 143.64 = 165.0, with both reaching y 87.43.
					moveTo(x = 69.16f, y = 87.43f)
					lineTo(x = 46.24f, y = 35.24f)
					curveTo(x1 = 40.88f, y1 = 23.13f, x2 = 26.66f, y2 = 21.62f, x3 = 18.83f, y3 =
							28.73f)
					curveTo(x1 = 13.32f, y1 = 33.73f, x2 = 9.01f, y2 = 47.37f, x3 = 21.36f, y3 =
							55.6f)
					lineTo(x = 69.13f, y = 87.43f)
					// Steps 0.03 units back from x 69.13 to the start x of 69.16 before closing.
					horizontalLineTo(x = 69.16f)
					close()
				}
				path(fill = SolidColor(Color(0xFF05AC3F)), stroke = null, strokeLineWidth = 0.0f,
						strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
						pathFillType = DefaultFillType) {
					moveTo(x = 146.68f, y = 96.14f)
					curveTo(x1 = 159.54f, y1 = 96.14f, x2 = 167.77f, y2 = 85.9f, x3 = 164.09f, y3 =
							73.61f)
					curveTo(x1 = 161.62f, y1 = 65.27f, x2 = 149.91f, y2 = 57.23f, x3 = 138.07f, y3 =
							65.12f)
					lineTo(x = 91.54f, y = 96.14f)
					horizontalLineTo(x = 146.68f)
					close()
				}
				path(fill = SolidColor(Color(0xFF069DE0)), stroke = null, strokeLineWidth = 0.0f,
						strokeLineCap = DefaultStrokeLineCap, strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
						pathFillType = DefaultFillType) {
					moveTo(x = 143.64f, y = 55.6f)
					curveTo(x1 = 155.99f, y1 = 47.34f, x2 = 151.71f, y2 = 33.73f, x3 = 146.17f, y3 =
							28.73f)
					curveTo(x1 = 138.31f, y1 = 21.62f, x2 = 124.13f, y2 = 23.13f, x3 = 118.76f, y3 =
							35.24f)
					lineTo(x = 95.87f, y = 87.43f)
					lineTo(x = 143.64f, y = 55.6f)
					close()
				}
			}
		}
		.build()
		return _BrareLiaLogoLight!!
	}

/**
 * Stays null until the getter first runs; nothing shown here resets it, so the vector is built at
 * most once under normal sequential access.
 */
private var _BrareLiaLogoLight: ImageVector? = null
