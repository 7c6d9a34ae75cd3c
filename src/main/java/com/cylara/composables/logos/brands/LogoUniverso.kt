/*
 * Builds a multicolour vector image on the first read of an extension property and caches it in a
 * private top-level variable, which every later read returns. The getter checks the cache first.
 * On a miss it runs ImageVector.Builder, adds filled paths in a fixed order, and stores the result
 * before returning it. Paths paint in the order they are added: the light disc lies under
 * everything, the white lobed shape covers the disc, six coloured shapes cover the white one, and
 * eight dark shapes form a row below them. All coordinates use a 70 by 69 viewport.
 */
package com.cylara.composables.logos.brands

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Extension property on the BrandLogos receiver with a custom getter and no backing field, so the
 * getter alone decides whether to build a new image or reuse the cached one.
 */
val BrandLogos.LogoUniverso: ImageVector
    get() {
        // Copies the cache into a local var so the null check and the return see one value, and so
        // the same local can then hold the newly built image.
        var vector = _LogoUniverso
        // A non-null value means an earlier read already built the image, and returning it skips
        // rebuilding every path.
        if (vector != null) {
            return vector
        }
        // The viewport size equals the default dp size, so one path unit is one dp when drawn at
        // 70 by 69 dp. At other sizes every coordinate scales by the same factor: drawn 35 dp
        // wide, x 70 maps to 35 dp.
        vector = ImageVector.Builder(
            name = "LogoUniverso",
            defaultWidth = 70.dp,
            defaultHeight = 69.dp,
            viewportWidth = 70f,
            viewportHeight = 69f
        ).apply {
            // Every path in this builder has stroke = null, so strokeAlpha, strokeLineWidth, cap,
            // join and miter have no visible effect and only the fill matters. DefaultFillType is
            // NonZero winding, which decides how the two paths with holes further down are filled.
            path(
                fill = SolidColor(Color(0xFFD7D7D7)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Starts at the top of a circle centred at (35.102, 34.5805). The top y plus twice
                // the radius, 0.449 + 2 × 34.131, gives about 68.712, the bottom point's y.
                moveTo(35.102f, 0.449f)
                // Repeats the current point, so it adds a zero-length segment and draws nothing.
                // The same holds for each lineTo that follows an arc here.
                lineTo(35.102f, 0.449f)
                // Quarter arc to the rightmost point: the move is 34.132 across and 34.132 down
                // with radius 34.131. The large-arc flag (false) picks the 90-degree arc, and the
                // sweep flag (true) runs it clockwise on screen, where y grows downward.
                arcTo(
                    34.131f,
                    34.131f,
                    0.0f,
                    false,
                    true,
                    69.234f,
                    34.581f
                )
                lineTo(69.234f, 34.581f)
                arcTo(
                    34.131f,
                    34.131f,
                    0.0f,
                    false,
                    true,
                    35.102f,
                    68.712f
                )
                lineTo(35.102f, 68.712f)
                arcTo(
                    34.131f,
                    34.131f,
                    0.0f,
                    false,
                    true,
                    0.971f,
                    34.581f
                )
                lineTo(0.971f, 34.581f)
                // The fourth quarter ends back at the start point, so the disc spans x 0.971 to
                // 69.234 and y 0.449 to 68.712.
                arcTo(
                    34.131f,
                    34.131f,
                    0.0f,
                    false,
                    true,
                    35.102f,
                    0.449f
                )
                close()
            }
            // Second layer, an opaque white shape over the disc. It stays behind the six coloured
            // shapes only because their paths are added after it.
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Traces a row of rounded lobes from the top middle, first leftward and then down.
                // Each curveTo gives two control points and then an end point, so moving one
                // lobe's end point without moving the neighbouring control points changes the
                // joins on both sides.
                moveTo(34.508f, 23.76f)
                curveTo(34.11f, 22.767f, 33.139f, 21.695f, 31.32f, 21.843f)
                curveTo(29.004f, 22.094f, 28.282f, 24.309f, 28.632f, 25.63f)
                curveTo(27.709f, 25.007f, 26.14f, 24.733f, 24.771f, 25.903f)
                curveTo(23.003f, 27.671f, 23.948f, 30.062f, 24.92f, 30.635f)
                curveTo(23.849f, 30.536f, 22.156f, 31.258f, 21.782f, 33.147f)
                curveTo(21.383f, 35.493f, 23.175f, 36.86f, 24.92f, 36.86f)
                // Flat bottom edge: horizontalLineTo keeps y at 36.86 and moves x from 24.92 to
                // 44.271, a straight run of 19.351 units.
                horizontalLineTo(44.271f)
                curveTo(46.289f, 36.86f, 47.408f, 35.118f, 47.283f, 33.476f)
                curveTo(47.085f, 31.332f, 45.118f, 30.51f, 44.046f, 30.686f)
                curveTo(44.942f, 30.187f, 46.139f, 27.845f, 44.319f, 26.003f)
                curveTo(42.875f, 24.632f, 41.033f, 25.131f, 40.386f, 25.729f)
                curveTo(40.735f, 24.584f, 40.162f, 22.217f, 37.819f, 21.842f)
                curveTo(37.658f, 21.824f, 37.502f, 21.815f, 37.353f, 21.815f)
                // The last curve returns to the start point (34.508, 23.76), so close() adds no
                // visible segment.
                curveTo(35.565f, 21.815f, 34.76f, 23.119f, 34.508f, 23.76f)
                close()
            }
            // First of six opaque coloured shapes. Each has two straight edges meeting at a point
            // aimed at the bottom middle of the white shape. The points land between x 32.88 and
            // 36.213 and between y 34.599 and 36.42, so the shapes fan out from a shared base.
            path(
                fill = SolidColor(Color(0xFFF37021)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                moveTo(29.294f, 27.396f)
                // This shape's point is (32.88, 35.549); the two lines meet there, and the curves
                // after them form the rounded outer end.
                lineTo(32.88f, 35.549f)
                lineTo(25.485f, 30.513f)
                curveTo(23.632f, 29.29f, 24.008f, 27.194f, 25.034f, 26.273f)
                curveTo(26.488f, 25.052f, 28.543f, 25.477f, 29.294f, 27.396f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFCC004C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                moveTo(34.208f, 25.477f)
                lineTo(32.903f, 34.599f)
                lineTo(29.194f, 25.924f)
                curveTo(28.394f, 23.757f, 30.195f, 22.334f, 31.399f, 22.311f)
                curveTo(32.778f, 22.16f, 34.508f, 23.207f, 34.208f, 25.477f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF6460AA)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Same fan pattern, but the outline takes a small detour near (35.9, 25.3): two
                // short curves and a 0.702-unit horizontal run from 35.482 to 34.78 come before
                // the rounded end, so this edge is not one smooth curve.
                moveTo(39.845f, 25.9f)
                lineTo(36.161f, 34.601f)
                lineTo(34.983f, 26.747f)
                curveTo(34.883f, 25.55f, 35.634f, 25.527f, 35.909f, 25.304f)
                curveTo(35.86f, 25.13f, 35.482f, 25.13f, 35.482f, 25.13f)
                horizontalLineTo(34.78f)
                curveTo(34.708f, 23.083f, 36.311f, 22.185f, 37.614f, 22.285f)
                curveTo(39.017f, 22.334f, 40.596f, 23.958f, 39.845f, 25.9f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF0089D0)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                moveTo(43.604f, 30.462f)
                lineTo(36.213f, 35.525f)
                lineTo(39.694f, 27.47f)
                curveTo(40.746f, 24.929f, 43.202f, 25.426f, 44.079f, 26.398f)
                curveTo(45.031f, 27.345f, 45.309f, 29.266f, 43.604f, 30.462f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF0DB14B)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Bottom edge is flat at y 36.42 from x 44.38 back to 35.833, 0.44 units above the
                // white shape's flat edge at 36.86.
                moveTo(44.38f, 36.42f)
                horizontalLineTo(35.833f)
                lineTo(42.775f, 31.609f)
                curveTo(44.481f, 30.488f, 46.286f, 31.509f, 46.762f, 32.981f)
                curveTo(47.261f, 34.624f, 46.134f, 36.42f, 44.38f, 36.42f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFCB711)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Left counterpart of the previous shape: its flat edge at y 36.419 runs from
                // 33.255 to 24.836. Together the two flat-bottomed shapes form a base line broken
                // only by the 2.578-unit gap between x 33.255 and 35.833.
                moveTo(22.253f, 32.88f)
                curveTo(22.906f, 31.184f, 24.71f, 30.587f, 26.312f, 31.608f)
                lineTo(33.255f, 36.419f)
                horizontalLineTo(24.836f)
                curveTo(23.081f, 36.419f, 21.703f, 34.825f, 22.253f, 32.88f)
                close()
            }
            // First of eight dark paths sharing the same opaque fill. They lie left to right
            // between x 10.723 and 59.482 and between y 39.357 and 47.345, below the white and
            // coloured layers, so they overlap only the disc. At y 47.345 the disc still spans
            // about x 3.45 to 66.76, so the whole row stays inside it.
            path(
                fill = SolidColor(Color(0xFF272425)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Open-topped shape traced as one outline: an outer rounded bottom, then an inner
                // edge running back from 15.357 to 12.497. The walls are 1.774 units thick on the
                // left (12.497 − 10.723) and 1.737 on the right (17.094 − 15.357).
                moveTo(10.723f, 39.604f)
                verticalLineTo(44.139f)
                curveTo(10.723f, 46.401f, 12.28f, 47.194f, 13.909f, 47.194f)
                curveTo(15.847f, 47.194f, 17.094f, 46.175f, 17.094f, 44.139f)
                verticalLineTo(39.604f)
                horizontalLineTo(15.357f)
                verticalLineTo(43.843f)
                curveTo(15.357f, 45.051f, 14.815f, 45.532f, 13.928f, 45.532f)
                curveTo(13.008f, 45.532f, 12.497f, 45.032f, 12.497f, 43.942f)
                verticalLineTo(39.604f)
                horizontalLineTo(10.723f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF272425)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Two verticals joined by diagonals. The left vertical rises to 39.357 and the
                // right one drops to 47.344, so each runs past the 39.604 to 47.073 band that the
                // other straight edges in this row use.
                moveTo(17.871f, 47.073f)
                verticalLineTo(39.357f)
                lineTo(22.259f, 43.301f)
                verticalLineTo(39.604f)
                horizontalLineTo(23.91f)
                verticalLineTo(47.344f)
                lineTo(19.498f, 43.14f)
                verticalLineTo(47.073f)
                horizontalLineTo(17.871f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF272425)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Plain rectangle 1.706 wide and 7.468 tall, the narrowest shape in the row.
                moveTo(24.772f, 47.072f)
                verticalLineTo(39.604f)
                horizontalLineTo(26.478f)
                verticalLineTo(47.072f)
                horizontalLineTo(24.772f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF272425)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Shape with a downward point: the outer edges meet at (30.642, 47.345), and the
                // notch between the two arms reaches down to y 43.653, 4.049 below the top edge.
                moveTo(27.071f, 39.604f)
                horizontalLineTo(28.94f)
                lineTo(30.641f, 43.653f)
                lineTo(32.342f, 39.604f)
                horizontalLineTo(34.219f)
                lineTo(30.642f, 47.345f)
                lineTo(27.071f, 39.604f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF272425)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Comb outline: a 1.701-wide spine from x 34.805 to 36.506 with three arms
                // reaching right. The middle arm stops 0.271 shorter, at 39.266 against 39.537.
                moveTo(34.805f, 47.072f)
                verticalLineTo(39.604f)
                horizontalLineTo(39.537f)
                verticalLineTo(41.181f)
                horizontalLineTo(36.506f)
                verticalLineTo(42.463f)
                horizontalLineTo(39.266f)
                verticalLineTo(43.942f)
                horizontalLineTo(36.506f)
                verticalLineTo(45.47f)
                horizontalLineTo(39.537f)
                verticalLineTo(47.072f)
                horizontalLineTo(34.805f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF272425)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Two subpaths in one path. The outer one runs down, right, up and left on screen,
                // and the inner one, starting at (42.027, 41.033), runs right, down, left and up,
                // the opposite way. Under NonZero filling the opposite windings cancel inside the
                // inner outline, so it shows as a hole; reversing either subpath would fill it in.
                moveTo(40.326f, 39.604f)
                verticalLineTo(47.07f)
                horizontalLineTo(42.027f)
                verticalLineTo(44.252f)
                lineTo(44.182f, 47.07f)
                horizontalLineTo(46.143f)
                lineTo(43.686f, 43.961f)
                curveTo(44.746f, 43.517f, 45.435f, 42.957f, 45.435f, 41.807f)
                curveTo(45.435f, 40.416f, 44.433f, 39.604f, 42.964f, 39.604f)
                horizontalLineTo(40.326f)
                close()
                // The hole spans x 42.027 to 43.683 and y 41.033 to 42.907, fully inside the outer
                // subpath, which it needs to cut a hole rather than add area.
                moveTo(42.027f, 41.033f)
                horizontalLineTo(42.669f)
                curveTo(43.247f, 41.033f, 43.683f, 41.396f, 43.683f, 41.908f)
                curveTo(43.683f, 42.571f, 43.21f, 42.907f, 42.619f, 42.907f)
                horizontalLineTo(42.027f)
                verticalLineTo(41.033f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF272425)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Built from cubic curves and two vertical runs. It both starts and ends at
                // (46.415, 46.654), so close() meets the start with no gap.
                moveTo(46.415f, 46.654f)
                verticalLineTo(44.928f)
                curveTo(46.415f, 44.928f, 47.443f, 45.66f, 48.555f, 45.66f)
                curveTo(49.136f, 45.66f, 49.443f, 45.394f, 49.443f, 44.963f)
                curveTo(49.443f, 44.299f, 48.68f, 44.089f, 47.929f, 43.761f)
                curveTo(47.145f, 43.395f, 46.264f, 42.773f, 46.264f, 41.639f)
                curveTo(46.264f, 40.377f, 47.36f, 39.492f, 48.893f, 39.492f)
                curveTo(49.997f, 39.492f, 50.654f, 39.9f, 50.654f, 39.9f)
                verticalLineTo(41.54f)
                curveTo(50.654f, 41.54f, 49.791f, 40.936f, 48.896f, 40.936f)
                curveTo(48.316f, 40.936f, 47.965f, 41.183f, 47.965f, 41.597f)
                curveTo(47.965f, 42.163f, 48.633f, 42.408f, 49.351f, 42.71f)
                curveTo(50.502f, 43.195f, 51.155f, 43.749f, 51.155f, 44.882f)
                curveTo(51.155f, 46.126f, 50.16f, 47.203f, 48.488f, 47.203f)
                curveTo(47.315f, 47.203f, 46.415f, 46.654f, 46.415f, 46.654f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF272425)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Ring built the same way as the hole above. The outer outline goes top, left,
                // bottom, right, and the inner one from (55.479, 41.087) goes top, right, bottom,
                // left, so NonZero filling leaves the middle empty. The outer width is 59.482 −
                // 51.466 = 8.016 units, and the hole's width is 57.559 − 53.392 = 4.167.
                moveTo(55.476f, 39.441f)
                curveTo(53.157f, 39.441f, 51.466f, 41.077f, 51.466f, 43.331f)
                curveTo(51.466f, 45.712f, 53.36f, 47.252f, 55.49f, 47.252f)
                curveTo(57.545f, 47.252f, 59.482f, 45.719f, 59.482f, 43.353f)
                curveTo(59.482f, 41.149f, 57.824f, 39.441f, 55.476f, 39.441f)
                close()
                moveTo(55.479f, 41.087f)
                curveTo(56.474f, 41.087f, 57.559f, 41.792f, 57.559f, 43.373f)
                curveTo(57.559f, 44.845f, 56.489f, 45.591f, 55.486f, 45.591f)
                curveTo(54.334f, 45.591f, 53.392f, 44.743f, 53.392f, 43.338f)
                curveTo(53.392f, 41.907f, 54.351f, 41.087f, 55.479f, 41.087f)
                close()
            }
        }.build()
        // Stores the built image so the check at the top of the getter returns it on later reads.
        _LogoUniverso = vector
        return vector
    }

/**
 * Cache for the getter, null until the first read builds the image. It is private to this file,
 * and only the getter assigns it.
 */
private var _LogoUniverso: ImageVector? = null
