/*
 * Builds a 69×69 vector logo with Compose's ImageVector builder and exposes it as a lazily cached
 * extension property. The getter checks a file-private cache field and builds the image only when
 * that field is null. The image is a gray disc followed by one red even-odd path drawn on top of
 * it. The getter stores the result and returns the stored instance, so later reads reuse the same
 * ImageVector object without running the path data again.
 */
package com.cylara.composables.logos.brands

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Cache shared by every read of the property; null means not yet built, and it is only assigned by
 * the getter below and never reset in this file.
 */
private var _LogoTheVoice: ImageVector? = null

/**
 * Read-only extension property; after the first access, callers receive the same ImageVector
 * instance each time.
 */
val BrandLogos.LogoTheVoice: ImageVector
    get() {
        // Fast path: once built, the cached vector is returned without rebuilding any paths.
        if (_LogoTheVoice != null) {
            return _LogoTheVoice!!
        }
        // Viewport units match the default dp size, so at 69.dp one path unit maps to one dp;
        // drawing at another size scales all coordinates together.
        _LogoTheVoice = ImageVector.Builder(
            name = "LogoTheVoice",
            defaultWidth = 69.dp,
            defaultHeight = 69.dp,
            viewportWidth = 69f,
            viewportHeight = 69f
        ).apply {
            // Background disc, filled first so the red path added after it paints on top. No
            // stroke is set, so the stroke width, cap, join and miter values have no visible
            // effect.
            path(
                fill = SolidColor(Color(0xFFD7D7D7)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Four quarter arcs of radius 34.131 around the centre (34.649, 34.815): the top
                // is 0.684 + 34.131 = 34.815 and the left is 0.518 + 34.131 = 34.649, so every arc
                // endpoint lies on that circle. The lineTo calls to the current point add
                // zero-length segments and do not change the shape.
                moveTo(34.649f, 0.684f)
                lineTo(34.649f, 0.684f)
                arcTo(34.131f, 34.131f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 68.781f, 34.815f)
                lineTo(68.781f, 34.815f)
                arcTo(34.131f, 34.131f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 34.649f, 68.946f)
                lineTo(34.649f, 68.946f)
                arcTo(34.131f, 34.131f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 0.518f, 34.815f)
                lineTo(0.518f, 34.815f)
                arcTo(34.131f, 34.131f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 34.649f, 0.684f)
                close()
            }
            // Even-odd fill matters here: where one subpath sits inside another, the overlap is
            // left unpainted, which is how the holes below are cut without separate shapes.
            path(
                fill = SolidColor(Color(0xFFE61A1E)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd
            ) {
                // Closed seven-point polygon on the left that reaches down to y = 47.004, the
                // lowest point of the red path.
                moveTo(19.076f, 39.29f)
                lineTo(14.991f, 31.206f)
                lineTo(10.27f, 32.53f)
                lineTo(17.797f, 47.004f)
                lineTo(22.174f, 33.795f)
                lineTo(20.775f, 34.187f)
                lineTo(19.076f, 39.29f)
                close()
                // Small outline inside the bounds of the shape traced from 74 (x 47.9–59.0); under
                // even-odd it becomes a hole there instead of extra red.
                moveTo(52.507f, 27.006f)
                curveTo(52.493f, 26.648f, 52.592f, 26.472f, 52.921f, 26.378f)
                lineTo(54.152f, 26.023f)
                curveTo(54.48f, 25.928f, 54.586f, 26.044f, 54.6f, 26.4f)
                lineTo(54.626f, 27.381f)
                lineTo(52.534f, 27.985f)
                lineTo(52.507f, 27.005f)
                // Closes the 0.001 gap left by the previous lineTo so the outline ends on its
                // start point; close() would join it anyway, so the result is the same.
                verticalLineTo(27.006f)
                close()
                moveTo(53.214f, 30.137f)
                curveTo(52.71f, 30.277f, 52.483f, 30.153f, 52.48f, 29.696f)
                lineTo(52.464f, 29.244f)
                lineTo(59.029f, 27.419f)
                lineTo(58.963f, 25.368f)
                curveTo(58.92f, 24.062f, 58.507f, 23.586f, 57.102f, 23.976f)
                lineTo(49.688f, 26.037f)
                curveTo(48.282f, 26.427f, 47.898f, 27.125f, 47.944f, 28.43f)
                lineTo(48.017f, 30.91f)
                curveTo(48.059f, 32.215f, 48.471f, 32.691f, 49.878f, 32.301f)
                lineTo(57.942f, 30.06f)
                lineTo(57.908f, 28.833f)
                lineTo(53.214f, 30.137f)
                close()
                // Shape spanning x 39.8–47.6; like its neighbours, it mixes cubic corners with
                // straight edges.
                moveTo(45.362f, 32.414f)
                curveTo(44.856f, 32.555f, 44.627f, 32.429f, 44.625f, 31.972f)
                lineTo(44.533f, 29.433f)
                curveTo(44.531f, 28.974f, 44.73f, 28.73f, 45.238f, 28.59f)
                lineTo(47.401f, 27.99f)
                lineTo(47.368f, 26.758f)
                lineTo(41.704f, 28.328f)
                curveTo(40.26f, 28.726f, 39.753f, 29.678f, 39.788f, 30.828f)
                lineTo(39.857f, 33.211f)
                curveTo(39.893f, 34.362f, 40.453f, 35.015f, 41.896f, 34.616f)
                lineTo(47.614f, 33.034f)
                lineTo(47.581f, 31.802f)
                lineTo(45.362f, 32.415f)
                // Same 0.001 correction as above, ending exactly on the start point (45.362,
                // 32.414).
                verticalLineTo(32.414f)
                close()
                // Two four-cornered shapes are stacked in the x 34.4–39.0 band: this short one (y
                // 26.9–29.8) and the taller one from 109 (y 29.2–36.7).
                moveTo(38.808f, 28.586f)
                lineTo(38.755f, 26.912f)
                lineTo(34.405f, 28.152f)
                lineTo(34.458f, 29.825f)
                lineTo(38.808f, 28.586f)
                close()
                moveTo(34.405f, 30.454f)
                lineTo(34.592f, 36.728f)
                lineTo(38.971f, 35.489f)
                lineTo(38.784f, 29.212f)
                lineTo(34.405f, 30.454f)
                close()
                // Rounded rectangle at x 26.7–29.0, y 33.2–37.5, lying fully inside the outline
                // from 125 (x 22.3–33.4), so even-odd turns it into a hole in that shape.
                moveTo(28.571f, 37.097f)
                lineTo(27.291f, 37.463f)
                curveTo(26.951f, 37.559f, 26.844f, 37.441f, 26.83f, 37.078f)
                lineTo(26.742f, 34.242f)
                curveTo(26.728f, 33.878f, 26.829f, 33.7f, 27.168f, 33.603f)
                lineTo(28.447f, 33.237f)
                curveTo(28.813f, 33.132f, 28.921f, 33.25f, 28.935f, 33.615f)
                lineTo(29.022f, 36.451f)
                curveTo(29.037f, 36.814f, 28.935f, 36.992f, 28.571f, 37.097f)
                close()
                // Must stay in this path with the same fill type; moving it into its own path
                // would fill it solid and cover the hole from 115.
                moveTo(33.351f, 32.57f)
                curveTo(33.307f, 31.27f, 32.9f, 30.795f, 31.51f, 31.185f)
                lineTo(24.066f, 33.27f)
                curveTo(22.676f, 33.659f, 22.298f, 34.354f, 22.341f, 35.654f)
                lineTo(22.413f, 38.125f)
                curveTo(22.456f, 39.424f, 22.864f, 39.899f, 24.253f, 39.51f)
                lineTo(31.698f, 37.425f)
                curveTo(33.087f, 37.036f, 33.466f, 36.34f, 33.423f, 35.04f)
                lineTo(33.35f, 32.571f)
                lineTo(33.351f, 32.57f)
                close()
                // The remaining subpaths are small shapes between x 22.0 and 28.9 and y 29.4 and
                // 32.9. They sit just above the outline from 125, whose top edge near x 24 is at y
                // 33.27.
                moveTo(23.538f, 32.286f)
                curveTo(23.547f, 32.557f, 23.543f, 32.53f, 23.551f, 32.74f)
                lineTo(23.976f, 32.616f)
                curveTo(23.97f, 32.457f, 23.972f, 32.434f, 23.962f, 32.162f)
                lineTo(23.933f, 31.188f)
                curveTo(23.931f, 31.066f, 23.967f, 31.014f, 24.083f, 30.981f)
                lineTo(25.501f, 30.566f)
                curveTo(25.601f, 30.537f, 25.621f, 30.574f, 25.622f, 30.676f)
                lineTo(25.651f, 31.668f)
                curveTo(25.662f, 31.942f, 25.66f, 31.951f, 25.665f, 32.123f)
                lineTo(26.088f, 32.0f)
                curveTo(26.084f, 31.807f, 26.078f, 31.613f, 26.071f, 31.42f)
                lineTo(26.046f, 30.553f)
                curveTo(26.037f, 30.169f, 25.878f, 30.079f, 25.555f, 30.16f)
                lineTo(23.917f, 30.637f)
                lineTo(23.905f, 30.207f)
                lineTo(23.479f, 30.332f)
                lineTo(23.507f, 31.215f)
                lineTo(23.538f, 32.286f)
                close()
                // This small outline lies inside the one from 165 (x 26.25–28.86, y 29.3–31.9), so
                // it is rendered as a hole in that shape.
                moveTo(26.867f, 30.263f)
                lineTo(28.227f, 29.836f)
                curveTo(28.327f, 29.805f, 28.358f, 29.843f, 28.362f, 29.959f)
                lineTo(28.371f, 30.236f)
                lineTo(26.75f, 30.746f)
                lineTo(26.741f, 30.469f)
                curveTo(26.737f, 30.352f, 26.766f, 30.295f, 26.866f, 30.263f)
                // Nudges x by 0.001 so the subpath ends exactly at its start point (26.867,
                // 30.263).
                horizontalLineTo(26.867f)
                close()
                moveTo(26.276f, 31.345f)
                curveTo(26.291f, 31.754f, 26.418f, 31.9f, 26.853f, 31.777f)
                lineTo(28.513f, 31.313f)
                lineTo(28.502f, 30.931f)
                lineTo(26.941f, 31.368f)
                curveTo(26.786f, 31.412f, 26.715f, 31.374f, 26.715f, 31.23f)
                lineTo(26.706f, 31.049f)
                lineTo(28.861f, 30.445f)
                lineTo(28.845f, 29.846f)
                curveTo(28.835f, 29.417f, 28.728f, 29.284f, 28.267f, 29.412f)
                lineTo(26.794f, 29.825f)
                curveTo(26.333f, 29.954f, 26.241f, 30.164f, 26.252f, 30.572f)
                lineTo(26.276f, 31.345f)
                close()
                // Last subpath; after its close(), build() below turns the builder contents into
                // the ImageVector.
                moveTo(22.665f, 32.86f)
                lineTo(23.316f, 32.685f)
                lineTo(23.306f, 32.315f)
                curveTo(23.144f, 32.358f, 23.368f, 32.297f, 23.178f, 32.349f)
                lineTo(22.709f, 32.474f)
                curveTo(22.536f, 32.522f, 22.513f, 32.495f, 22.509f, 32.374f)
                lineTo(22.476f, 31.374f)
                lineTo(23.212f, 31.176f)
                lineTo(23.203f, 30.805f)
                lineTo(22.466f, 31.003f)
                lineTo(22.451f, 30.593f)
                lineTo(22.011f, 30.711f)
                lineTo(22.065f, 32.424f)
                curveTo(22.082f, 32.895f, 22.355f, 32.944f, 22.665f, 32.86f)
                close()
            }
        }.build()
        // The non-null assertion holds because the assignment above has just run in this same
        // call.
        return _LogoTheVoice!!
    }
