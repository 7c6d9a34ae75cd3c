/*
 * Supplies two brand icons as top-level properties using the same caching scheme: one private
 * nullable field per icon, filled with an ImageVector.Builder result on the first read and
 * returned on later reads. The 24 by 24 icon is a single one-colour path made of two closed
 * subpaths, a small leaf and a larger body. The 25 by 24 icon stacks four separately coloured
 * paths whose shared corner points make them join into one ring with a bar. Every path uses the
 * even-odd fill rule and no stroke.
 */
package com.cylara.composables.subscriptions.screens.images

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Cache backing Apple; it stays null until the first read.
 */
@Suppress("ObjectPropertyName")
private var appleCache: ImageVector? = null

val Apple: ImageVector
    get() {
        // The !! is needed because a mutable top-level property is not smart-cast after a null
        // check.
        if (appleCache != null) return appleCache!!

        // The name string only labels the ImageVector and plays no part in drawing. The 24
        // viewport units map to 24dp.
        appleCache = ImageVector.Builder(
            name = "AppleOn GoogleOff",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            // Even-odd fill paints every area covered by an odd number of subpaths. Here the leaf
            // and the body are each filled as their own shape in the one colour.
            path(
                fill = SolidColor(Color(0xFF000000)),
                stroke = null,
                fillAlpha = 1.0f,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd,
            ) {
                // First subpath, the leaf. It stays within x 11.84 to 15.736 and y 2 to 6.355, and
                // starts and closes near its top tip at (15.729, 2.277).
                moveTo(15.729f, 2.277f)
                lineTo(15.708f, 2f)
                curveTo(15.641f, 2.009f, 15.582f, 2.017f, 15.531f, 2.025f)
                lineTo(15.171f, 2.084f)
                curveTo(14.324f, 2.253f, 13.572f, 2.689f, 12.915f, 3.392f)
                curveTo(12.199f, 4.16f, 11.84f, 4.981f, 11.84f, 5.855f)
                curveTo(11.84f, 5.916f, 11.846f, 6f, 11.857f, 6.108f)
                lineTo(11.886f, 6.355f)
                curveTo(12.909f, 6.355f, 13.806f, 5.967f, 14.578f, 5.19f)
                curveTo(15.35f, 4.414f, 15.736f, 3.511f, 15.736f, 2.482f)
                curveTo(15.736f, 2.425f, 15.733f, 2.357f, 15.729f, 2.277f)
                close()
                // Second subpath, the body. It starts on the right at (17.389, 11.388) and runs
                // over the top notch near (12.134, 6.899). It then goes down the left side to the
                // base at y 20 and back up the right through (19.989, 15.127) to the start.
                moveTo(17.389f, 11.388f)
                curveTo(17.389f, 10.032f, 18.09f, 8.872f, 19.493f, 7.908f)
                curveTo(18.519f, 6.724f, 17.233f, 6.132f, 15.634f, 6.132f)
                curveTo(14.961f, 6.132f, 14.345f, 6.23f, 13.788f, 6.426f)
                lineTo(13.439f, 6.551f)
                lineTo(12.97f, 6.73f)
                curveTo(12.664f, 6.843f, 12.385f, 6.899f, 12.134f, 6.899f)
                curveTo(11.938f, 6.899f, 11.681f, 6.834f, 11.363f, 6.703f)
                lineTo(10.665f, 6.426f)
                curveTo(10.168f, 6.224f, 9.636f, 6.123f, 9.066f, 6.123f)
                curveTo(7.541f, 6.123f, 6.316f, 6.623f, 5.392f, 7.622f)
                curveTo(4.467f, 8.622f, 4.004f, 9.939f, 4.004f, 11.575f)
                curveTo(4.004f, 13.878f, 4.745f, 16.005f, 6.227f, 17.956f)
                curveTo(7.256f, 19.319f, 8.196f, 20f, 9.048f, 20f)
                curveTo(9.409f, 20f, 9.767f, 19.931f, 10.123f, 19.794f)
                lineTo(10.573f, 19.616f)
                lineTo(10.931f, 19.491f)
                curveTo(11.433f, 19.319f, 11.896f, 19.232f, 12.318f, 19.232f)
                curveTo(12.765f, 19.232f, 13.28f, 19.342f, 13.861f, 19.562f)
                lineTo(14.146f, 19.67f)
                curveTo(14.74f, 19.89f, 15.209f, 20f, 15.552f, 20f)
                curveTo(16.281f, 20f, 17.086f, 19.515f, 17.968f, 18.545f)
                curveTo(18.85f, 17.575f, 19.523f, 16.436f, 19.989f, 15.127f)
                curveTo(18.256f, 14.259f, 17.389f, 13.012f, 17.389f, 11.388f)
                close()
            }
        }.build()

        // Any later read returns this instance through the early exit at the null check.
        return appleCache!!
    }

/**
 * Cache backing Google, using the same scheme as appleCache.
 */
@Suppress("ObjectPropertyName")
private var googleCache: ImageVector? = null

val Google: ImageVector
    get() {
        if (googleCache != null) return googleCache!!

        // The viewport is 25 wide and 24 high, with matching dp sizes, so the icon is not square.
        // The drawing spans x 3.68 to 21.32 around a centre near x 12.68.
        googleCache = ImageVector.Builder(
            name = "AppleOff GoogleOn",
            defaultWidth = 25.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 25.0f,
            viewportHeight = 24.0f,
        ).apply {
            // Four paths follow, each with its own fill colour. They are drawn in order, so
            // wherever edges touch, the later path paints over the earlier one.
            path(
                fill = SolidColor(Color(0xFF4285F4)),
                stroke = null,
                fillAlpha = 1.0f,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd,
            ) {
                // Right-hand piece with the crossbar. It rises from (21.32, 12.204) to (21.156,
                // 10.363), runs left along y 10.363 to the bar's inner end at x 12.68, drops to y
                // 13.845 and goes right to 17.524. It then curves down to (15.728, 16.561),
                // crosses to (18.636, 18.819) and curves back to the start.
                moveTo(21.32f, 12.204f)
                curveTo(21.32f, 11.566f, 21.263f, 10.952f, 21.156f, 10.363f)
                horizontalLineTo(12.68f)
                verticalLineTo(13.845f)
                horizontalLineTo(17.524f)
                curveTo(17.315f, 14.969f, 16.681f, 15.923f, 15.728f, 16.561f)
                verticalLineTo(18.819f)
                horizontalLineTo(18.636f)
                curveTo(20.338f, 17.252f, 21.32f, 14.945f, 21.32f, 12.204f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF34A853)),
                stroke = null,
                fillAlpha = 1.0f,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd,
            ) {
                // Bottom arc. Its corners (15.728, 16.56) and (18.636, 18.818) match the previous
                // piece to within 0.001. The next piece reuses (7.644, 13.709) and (4.638,
                // 16.041), so the arcs join without visible gaps.
                moveTo(12.68f, 20.999f)
                curveTo(15.11f, 20.999f, 17.147f, 20.193f, 18.636f, 18.818f)
                lineTo(15.728f, 16.56f)
                curveTo(14.922f, 17.1f, 13.891f, 17.419f, 12.68f, 17.419f)
                curveTo(10.336f, 17.419f, 8.352f, 15.836f, 7.644f, 13.709f)
                horizontalLineTo(4.638f)
                verticalLineTo(16.041f)
                curveTo(6.118f, 18.982f, 9.162f, 20.999f, 12.68f, 20.999f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFBBC05)),
                stroke = null,
                fillAlpha = 1.0f,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd,
            ) {
                // Left arc. Its inner side curves from (7.644, 13.709) to (7.644, 10.289), bulging
                // to x 7.362. Its outer side swings out to x 3.68 between the corners (4.637,
                // 7.957) and (4.637, 16.041).
                moveTo(7.644f, 13.709f)
                curveTo(7.464f, 13.169f, 7.362f, 12.592f, 7.362f, 11.999f)
                curveTo(7.362f, 11.406f, 7.464f, 10.829f, 7.644f, 10.289f)
                verticalLineTo(7.957f)
                horizontalLineTo(4.637f)
                curveTo(4.028f, 9.172f, 3.68f, 10.547f, 3.68f, 11.999f)
                curveTo(3.68f, 13.451f, 4.028f, 14.825f, 4.637f, 16.041f)
                lineTo(7.644f, 13.709f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFEA4335)),
                stroke = null,
                fillAlpha = 1.0f,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd,
            ) {
                // Top arc. It runs from the inner point (12.68, 6.579) out to (18.702, 5.344),
                // then around to (4.637, 7.958) and (7.644, 10.29), which meet the left arc's
                // upper corners.
                moveTo(12.68f, 6.579f)
                curveTo(14.001f, 6.579f, 15.188f, 7.034f, 16.12f, 7.925f)
                lineTo(18.702f, 5.344f)
                curveTo(17.143f, 3.892f, 15.106f, 3f, 12.68f, 3f)
                curveTo(9.162f, 3f, 6.118f, 5.017f, 4.637f, 7.958f)
                lineTo(7.644f, 10.29f)
                curveTo(8.352f, 8.163f, 10.336f, 6.579f, 12.68f, 6.579f)
                close()
            }
        }.build()

        // Returns the field that was just assigned; later reads stop at the null check.
        return googleCache!!
    }
