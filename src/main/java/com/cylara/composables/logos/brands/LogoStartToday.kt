/*
 * Builds a 71 by 72 vector image on first use, keeps it in a file-private variable, and exposes it
 * as a read-only extension property on BrandLogos. The getter checks that cache first. If the
 * cache is empty, it assembles every path through ImageVector.Builder, stores the built image and
 * returns it, so once stored the same instance is handed out on every later read. Paths paint in
 * the order they are added: a light gray disc first, a coral rounded square over it, then white
 * shapes on top. Every path is fill-only with NonZero filling, so an inner subpath removes area
 * only where it winds opposite to its outline.
 */
package com.cylara.composables.logos.brands

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the built image and stays null until the getter's first call. It is private at top level,
 * so only this file can read or write it. One value serves every BrandLogos receiver, because the
 * getter never looks at its receiver.
 */
private var _LogoStartToday: ImageVector? = null

/**
 * This is computed on each read rather than stored in BrandLogos. The receiver only scopes the
 * name, since the body touches nothing but the file-level cache. Callers therefore share one
 * ImageVector object for every use of this image.
 */
public val BrandLogos.LogoStartToday: ImageVector
    get() {
        // Once the cache holds a value, the whole builder block below is skipped, so the path data
        // is only assembled while the cache is still null.
        if (_LogoStartToday != null) {
            // The non-null assertion is needed because a mutable top-level var cannot be
            // smart-cast after a null check. The check on the line above is what keeps it from
            // throwing.
            return _LogoStartToday!!
        }
        // Default size and viewport use the same numbers, so one viewport unit maps to one dp at
        // the default 71 by 72 dp. At any other size, every coordinate below scales by the same
        // factor in each axis. The result of build() is stored in the cache before it is returned.
        _LogoStartToday = ImageVector.Builder(
            name = "LogoStartToday",
            defaultWidth = 71.dp,
            defaultHeight = 72.dp,
            viewportWidth = 71f,
            viewportHeight = 72f
        ).apply {
            // Fully opaque light gray (alpha byte FF). With stroke set to null only the fill is
            // painted, so the stroke width, cap, join and miter arguments here and in every later
            // path have no visible effect.
            path(
                fill = SolidColor(Color(0xFFD7D7D7)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Disc of radius 35.35 centred at (35.35, 35.8). It starts at its top point and
                // visits the right, bottom and left points before returning, so it spans x 0 to
                // 70.701 and y 0.449 to 71.15. That leaves gaps of about 0.3 on the right and 0.85
                // at the bottom of the 71 by 72 viewport.
                moveTo(35.35f, 0.449f)
                lineTo(35.35f, 0.449f)
                // The arguments are the two ellipse radii, the rotation, the large-arc flag and
                // the sweep flag, then the end point. Equal radii of 35.35, no rotation, the small
                // arc and a positive sweep give a quarter circle from top to right. The three arcs
                // that follow repeat this, each covering the next quarter.
                arcTo(35.35f, 35.35f, 0.0f, false, true, 70.701f, 35.8f)
                lineTo(70.701f, 35.8f)
                arcTo(35.35f, 35.35f, 0.0f, false, true, 35.35f, 71.15f)
                lineTo(35.35f, 71.15f)
                arcTo(35.35f, 35.35f, 0.0f, false, true, 0.0f, 35.8f)
                lineTo(0.0f, 35.8f)
                arcTo(35.35f, 35.35f, 0.0f, false, true, 35.35f, 0.449f)
                close()
            }
            // Opaque coral fill. It is added after the disc, so it is painted over it.
            path(
                fill = SolidColor(Color(0xFFEE6758)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Rounded square from x 13.409 to 57.292 and y 13.857 to 57.741, about 43.88 on
                // each side, with corners of radius 9.752. Each straight edge is the side minus
                // two radii: 43.883 − 2 × 9.752 = 24.379, which equals 47.54 − 23.161 on this top
                // edge. Its centre (35.35, 35.799) matches the disc's centre, so the square sits
                // concentric inside the circle.
                moveTo(23.161f, 13.857f)
                lineTo(47.54f, 13.857f)
                // Quarter arc rounding the top-right corner. It moves 9.752 right and 9.752 down,
                // ending where the right edge begins; the other three arcs turn the remaining
                // corners clockwise on screen.
                arcTo(9.752f, 9.752f, 0.0f, false, true, 57.292f, 23.609f)
                lineTo(57.292f, 47.989f)
                arcTo(9.752f, 9.752f, 0.0f, false, true, 47.54f, 57.741f)
                lineTo(23.161f, 57.741f)
                arcTo(9.752f, 9.752f, 0.0f, false, true, 13.409f, 47.989f)
                lineTo(13.409f, 23.609f)
                arcTo(9.752f, 9.752f, 0.0f, false, true, 23.161f, 13.857f)
                close()
            }
            // First of ten small white disks whose radii grow in path order from about 0.59 to
            // about 1.92. Five come here and five come after the lower row of shapes. Their
            // centres rise from (18.875, 42.07) to a highest point at (33.259, 23.699), then fall
            // again to (49.906, 33.831), tracing an arc. All white paths come after the coral
            // square, so they are painted over it.
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Circle of radius 0.59 centred at (18.875, 42.07), drawn as four cubic Béziers
                // from the bottom point through the right, top and left points. Each control point
                // sits 0.326 from its endpoint along the tangent. Since 0.326 ÷ 0.59 ≈ 0.552, this
                // is the usual factor for approximating a quarter circle with one cubic.
                moveTo(18.875f, 42.659f)
                curveTo(19.201f, 42.659f, 19.465f, 42.395f, 19.465f, 42.07f)
                curveTo(19.465f, 41.744f, 19.201f, 41.48f, 18.875f, 41.48f)
                curveTo(18.549f, 41.48f, 18.285f, 41.744f, 18.285f, 42.07f)
                curveTo(18.285f, 42.395f, 18.549f, 42.659f, 18.875f, 42.659f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Same four-curve circle recipe, radius about 0.853 around (19.254, 36.845).
                // Control offsets of 0.471 keep the same ratio, since 0.471 ÷ 0.853 ≈ 0.552.
                moveTo(19.254f, 37.697f)
                curveTo(19.725f, 37.697f, 20.108f, 37.316f, 20.108f, 36.845f)
                curveTo(20.108f, 36.374f, 19.725f, 35.992f, 19.254f, 35.992f)
                curveTo(18.782f, 35.992f, 18.4f, 36.374f, 18.4f, 36.845f)
                curveTo(18.4f, 37.316f, 18.782f, 37.697f, 19.254f, 37.697f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Radius about 0.908 around (20.971, 31.98). The top point is at y 31.072 and the
                // bottom at 32.887, a span of 1.815.
                moveTo(20.971f, 32.887f)
                curveTo(21.473f, 32.887f, 21.88f, 32.481f, 21.88f, 31.98f)
                curveTo(21.88f, 31.479f, 21.473f, 31.072f, 20.971f, 31.072f)
                curveTo(20.469f, 31.072f, 20.063f, 31.479f, 20.063f, 31.98f)
                curveTo(20.063f, 32.481f, 20.469f, 32.887f, 20.971f, 32.887f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Radius about 1.038 around (24.091, 27.9). The disks keep growing along the arc;
                // this one's horizontal span is 25.13 − 23.053 = 2.077.
                moveTo(24.091f, 28.938f)
                curveTo(24.665f, 28.938f, 25.13f, 28.473f, 25.13f, 27.9f)
                curveTo(25.13f, 27.328f, 24.665f, 26.863f, 24.091f, 26.863f)
                curveTo(23.518f, 26.863f, 23.053f, 27.328f, 23.053f, 27.9f)
                curveTo(23.053f, 28.473f, 23.518f, 28.938f, 24.091f, 28.938f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Radius about 1.199 around (28.323, 25.032). This is the last of the first group
                // of five. After it the path list switches to the larger white shapes, and the arc
                // resumes later at (33.259, 23.699).
                moveTo(28.323f, 26.231f)
                curveTo(28.985f, 26.231f, 29.522f, 25.694f, 29.522f, 25.032f)
                curveTo(29.522f, 24.371f, 28.985f, 23.834f, 28.323f, 23.834f)
                curveTo(27.66f, 23.834f, 27.123f, 24.371f, 27.123f, 25.032f)
                curveTo(27.123f, 25.694f, 27.66f, 26.231f, 28.323f, 26.231f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Upper row of white shapes starts here. This one and the four after it sit
                // between y about 30.6 and 35.9, and from x 23.934 to 43.865 left to right. This
                // outline is a single closed contour made almost wholly of cubic curves, spanning
                // x 23.934 to 27.718.
                moveTo(25.527f, 35.492f)
                curveTo(25.731f, 35.492f, 25.9f, 35.441f, 26.026f, 35.335f)
                curveTo(26.152f, 35.229f, 26.215f, 35.091f, 26.215f, 34.926f)
                curveTo(26.215f, 34.836f, 26.195f, 34.746f, 26.156f, 34.659f)
                curveTo(26.117f, 34.573f, 26.046f, 34.479f, 25.936f, 34.368f)
                curveTo(25.826f, 34.258f, 25.672f, 34.133f, 25.464f, 33.979f)
                curveTo(25.24f, 33.814f, 25.063f, 33.669f, 24.937f, 33.54f)
                curveTo(24.807f, 33.414f, 24.716f, 33.284f, 24.665f, 33.158f)
                curveTo(24.614f, 33.033f, 24.583f, 32.887f, 24.583f, 32.726f)
                curveTo(24.583f, 32.491f, 24.653f, 32.274f, 24.795f, 32.078f)
                curveTo(24.937f, 31.882f, 25.141f, 31.724f, 25.409f, 31.607f)
                curveTo(25.676f, 31.489f, 25.995f, 31.43f, 26.372f, 31.43f)
                curveTo(26.663f, 31.43f, 26.907f, 31.469f, 27.108f, 31.548f)
                curveTo(27.309f, 31.63f, 27.458f, 31.732f, 27.564f, 31.866f)
                curveTo(27.666f, 31.999f, 27.718f, 32.141f, 27.718f, 32.294f)
                curveTo(27.718f, 32.416f, 27.694f, 32.51f, 27.639f, 32.581f)
                curveTo(27.584f, 32.648f, 27.505f, 32.683f, 27.407f, 32.683f)
                curveTo(27.316f, 32.683f, 27.238f, 32.655f, 27.171f, 32.597f)
                curveTo(27.104f, 32.538f, 27.037f, 32.439f, 26.966f, 32.29f)
                curveTo(26.884f, 32.117f, 26.785f, 31.984f, 26.667f, 31.893f)
                curveTo(26.553f, 31.803f, 26.412f, 31.756f, 26.247f, 31.756f)
                curveTo(26.014f, 31.756f, 25.833f, 31.815f, 25.696f, 31.937f)
                curveTo(25.558f, 32.058f, 25.491f, 32.211f, 25.491f, 32.396f)
                curveTo(25.491f, 32.491f, 25.511f, 32.585f, 25.55f, 32.675f)
                curveTo(25.59f, 32.765f, 25.664f, 32.868f, 25.771f, 32.982f)
                curveTo(25.877f, 33.092f, 26.03f, 33.225f, 26.235f, 33.386f)
                curveTo(26.475f, 33.567f, 26.66f, 33.728f, 26.789f, 33.862f)
                curveTo(26.919f, 33.995f, 27.006f, 34.125f, 27.057f, 34.247f)
                curveTo(27.104f, 34.368f, 27.132f, 34.502f, 27.132f, 34.651f)
                curveTo(27.132f, 34.883f, 27.061f, 35.088f, 26.919f, 35.268f)
                curveTo(26.778f, 35.449f, 26.577f, 35.59f, 26.317f, 35.693f)
                curveTo(26.058f, 35.795f, 25.751f, 35.846f, 25.393f, 35.846f)
                curveTo(25.078f, 35.846f, 24.815f, 35.799f, 24.598f, 35.708f)
                curveTo(24.382f, 35.618f, 24.217f, 35.5f, 24.103f, 35.355f)
                curveTo(23.989f, 35.209f, 23.934f, 35.056f, 23.934f, 34.895f)
                curveTo(23.934f, 34.781f, 23.965f, 34.691f, 24.02f, 34.624f)
                curveTo(24.075f, 34.557f, 24.146f, 34.522f, 24.24f, 34.522f)
                curveTo(24.339f, 34.522f, 24.425f, 34.553f, 24.5f, 34.616f)
                curveTo(24.575f, 34.679f, 24.646f, 34.781f, 24.712f, 34.923f)
                curveTo(24.819f, 35.131f, 24.941f, 35.28f, 25.078f, 35.366f)
                curveTo(25.212f, 35.453f, 25.361f, 35.496f, 25.527f, 35.496f)
                // The last curve ends at y 35.496, 0.004 below the start at the same x. This short
                // vertical step lands exactly on the start point, leaving close() nothing to span.
                verticalLineTo(35.492f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Outline spanning x about 28.17 to 30.58 and y 30.613 to 35.847, mixing straight
                // runs with curves. A second subpath further down adds a thin bar to its right, in
                // the same path and colour.
                moveTo(28.878f, 32.028f)
                lineTo(28.524f, 31.953f)
                curveTo(28.473f, 31.937f, 28.434f, 31.914f, 28.406f, 31.882f)
                curveTo(28.379f, 31.851f, 28.367f, 31.812f, 28.367f, 31.768f)
                curveTo(28.367f, 31.713f, 28.39f, 31.67f, 28.438f, 31.639f)
                curveTo(28.485f, 31.607f, 28.548f, 31.592f, 28.63f, 31.592f)
                // Keeps y at 31.592 and moves right 0.401 from 28.63, giving a flat top edge for
                // this short stretch before the contour climbs.
                horizontalLineTo(29.031f)
                curveTo(29.106f, 31.592f, 29.169f, 31.576f, 29.228f, 31.544f)
                curveTo(29.287f, 31.513f, 29.338f, 31.47f, 29.389f, 31.415f)
                // Straight rise of 0.484 right and 0.672 up, toward the contour's top near y 30.6.
                lineTo(29.873f, 30.743f)
                curveTo(29.917f, 30.696f, 29.96f, 30.66f, 30.003f, 30.641f)
                curveTo(30.046f, 30.621f, 30.094f, 30.613f, 30.141f, 30.613f)
                curveTo(30.2f, 30.613f, 30.243f, 30.629f, 30.271f, 30.656f)
                curveTo(30.302f, 30.684f, 30.314f, 30.727f, 30.314f, 30.782f)
                curveTo(30.314f, 30.818f, 30.31f, 30.861f, 30.298f, 30.92f)
                curveTo(30.29f, 30.979f, 30.271f, 31.042f, 30.247f, 31.116f)
                // From (30.247, 31.116) this straight segment goes 1.007 left and 3.293 down. It
                // is the longest straight edge in this outline and forms one slanted side.
                lineTo(29.24f, 34.409f)
                curveTo(29.146f, 34.723f, 29.122f, 34.931f, 29.169f, 35.037f)
                curveTo(29.216f, 35.143f, 29.327f, 35.194f, 29.496f, 35.194f)
                curveTo(29.637f, 35.194f, 29.771f, 35.163f, 29.897f, 35.104f)
                curveTo(30.023f, 35.041f, 30.153f, 34.935f, 30.286f, 34.786f)
                curveTo(30.326f, 34.746f, 30.361f, 34.719f, 30.385f, 34.703f)
                curveTo(30.408f, 34.688f, 30.436f, 34.684f, 30.467f, 34.684f)
                curveTo(30.503f, 34.684f, 30.534f, 34.695f, 30.554f, 34.719f)
                curveTo(30.573f, 34.743f, 30.581f, 34.778f, 30.577f, 34.821f)
                curveTo(30.569f, 34.919f, 30.522f, 35.029f, 30.436f, 35.147f)
                curveTo(30.349f, 35.265f, 30.227f, 35.379f, 30.074f, 35.485f)
                curveTo(29.924f, 35.591f, 29.747f, 35.678f, 29.551f, 35.744f)
                curveTo(29.354f, 35.811f, 29.142f, 35.847f, 28.913f, 35.847f)
                curveTo(28.685f, 35.847f, 28.497f, 35.799f, 28.375f, 35.697f)
                curveTo(28.253f, 35.599f, 28.186f, 35.454f, 28.178f, 35.265f)
                curveTo(28.166f, 35.076f, 28.202f, 34.841f, 28.288f, 34.562f)
                // From (28.288, 34.562) it goes 0.661 right and 2.086 up: the opposite slanted
                // side. Its slope of about 3.16 is close to the 3.27 of the first side, so the two
                // run nearly parallel.
                lineTo(28.949f, 32.476f)
                curveTo(28.996f, 32.318f, 29.016f, 32.208f, 29.004f, 32.15f)
                curveTo(28.992f, 32.087f, 28.949f, 32.047f, 28.874f, 32.032f)
                // A 0.004 step from (28.874, 32.032) back onto the start point before closing.
                lineTo(28.878f, 32.028f)
                close()
                // Second subpath in the same path: a thin bar from x 29.657 to about 31.215 and y
                // 31.599 to 32.008. It begins with a fresh moveTo, so it shares no edge with the
                // first outline. Under NonZero filling, any area where the two overlap stays
                // filled when both wind the same way.
                moveTo(29.661f, 32.004f)
                lineTo(29.791f, 31.599f)
                // The bar's top edge runs at y 31.599 from 29.791 to 31.045, a length of 1.254.
                horizontalLineTo(31.045f)
                curveTo(31.16f, 31.599f, 31.215f, 31.65f, 31.215f, 31.749f)
                curveTo(31.215f, 31.827f, 31.179f, 31.89f, 31.108f, 31.937f)
                curveTo(31.038f, 31.985f, 30.943f, 32.008f, 30.821f, 32.008f)
                horizontalLineTo(29.657f)
                lineTo(29.661f, 32.004f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Outline with a counter. The first subpath is the outer edge, spanning x about
                // 31.2 to 35.73 and y 31.434 to 35.842; the subpath at the second moveTo is the
                // inner edge. The outer edge starts at (34.868, 34.549), heads down through the
                // bottom, then left, up over the top and back down the right side: clockwise on
                // screen.
                moveTo(34.868f, 34.549f)
                curveTo(34.805f, 34.797f, 34.782f, 34.97f, 34.805f, 35.064f)
                curveTo(34.825f, 35.158f, 34.876f, 35.205f, 34.947f, 35.205f)
                curveTo(35.002f, 35.205f, 35.057f, 35.19f, 35.112f, 35.158f)
                curveTo(35.167f, 35.127f, 35.234f, 35.072f, 35.313f, 34.993f)
                curveTo(35.364f, 34.946f, 35.407f, 34.915f, 35.442f, 34.903f)
                curveTo(35.478f, 34.891f, 35.509f, 34.891f, 35.541f, 34.907f)
                curveTo(35.576f, 34.926f, 35.596f, 34.958f, 35.596f, 35.005f)
                curveTo(35.596f, 35.052f, 35.576f, 35.111f, 35.541f, 35.182f)
                curveTo(35.431f, 35.382f, 35.273f, 35.543f, 35.069f, 35.661f)
                curveTo(34.864f, 35.779f, 34.652f, 35.842f, 34.435f, 35.842f)
                curveTo(34.258f, 35.842f, 34.125f, 35.799f, 34.038f, 35.708f)
                curveTo(33.951f, 35.618f, 33.908f, 35.488f, 33.908f, 35.315f)
                curveTo(33.908f, 35.245f, 33.916f, 35.166f, 33.928f, 35.08f)
                curveTo(33.94f, 34.993f, 33.963f, 34.887f, 33.991f, 34.761f)
                curveTo(34.022f, 34.636f, 34.066f, 34.479f, 34.121f, 34.286f)
                curveTo(34.176f, 34.093f, 34.246f, 33.862f, 34.333f, 33.587f)
                // A straight step of 0.087 right and 0.157 down from (34.333, 33.587) before the
                // curves turn back left, putting a small sharp corner in the contour.
                lineTo(34.42f, 33.744f)
                curveTo(34.25f, 34.188f, 34.046f, 34.569f, 33.806f, 34.883f)
                curveTo(33.566f, 35.197f, 33.306f, 35.433f, 33.027f, 35.598f)
                curveTo(32.748f, 35.759f, 32.461f, 35.842f, 32.174f, 35.842f)
                curveTo(31.847f, 35.842f, 31.595f, 35.732f, 31.418f, 35.516f)
                curveTo(31.241f, 35.3f, 31.174f, 34.954f, 31.222f, 34.486f)
                curveTo(31.249f, 34.176f, 31.328f, 33.873f, 31.454f, 33.575f)
                curveTo(31.58f, 33.276f, 31.749f, 33.001f, 31.957f, 32.742f)
                curveTo(32.166f, 32.483f, 32.406f, 32.255f, 32.677f, 32.058f)
                curveTo(32.949f, 31.862f, 33.247f, 31.709f, 33.566f, 31.599f)
                curveTo(33.889f, 31.489f, 34.223f, 31.434f, 34.569f, 31.434f)
                curveTo(34.833f, 31.434f, 35.053f, 31.453f, 35.226f, 31.489f)
                curveTo(35.399f, 31.524f, 35.525f, 31.575f, 35.611f, 31.642f)
                curveTo(35.694f, 31.709f, 35.733f, 31.779f, 35.729f, 31.862f)
                curveTo(35.722f, 31.929f, 35.702f, 31.984f, 35.663f, 32.019f)
                curveTo(35.623f, 32.054f, 35.584f, 32.098f, 35.545f, 32.133f)
                curveTo(35.505f, 32.168f, 35.474f, 32.223f, 35.454f, 32.294f)
                // The straight slanted right side, 0.574 left over 2.255 down from (35.454,
                // 32.294). The following horizontal step of 0.012 puts the pen on the start x so
                // close() joins exactly.
                lineTo(34.88f, 34.549f)
                horizontalLineTo(34.868f)
                close()
                // Inner subpath, x about 32.15 to 34.59 and y 31.819 to 35.304. From (32.185,
                // 34.443) to (32.61, 35.304) to (34.345, 33.174), the cross product of the moves
                // is 0.425 × (−1.269) − 0.861 × 2.16 ≈ −2.4, opposite in sign to the outer edge.
                // So NonZero winding sums to zero inside it, and the coral square shows through.
                moveTo(32.185f, 34.443f)
                curveTo(32.154f, 34.761f, 32.181f, 34.981f, 32.26f, 35.111f)
                curveTo(32.339f, 35.241f, 32.457f, 35.304f, 32.61f, 35.304f)
                curveTo(32.752f, 35.304f, 32.901f, 35.249f, 33.059f, 35.139f)
                curveTo(33.216f, 35.028f, 33.377f, 34.875f, 33.535f, 34.679f)
                curveTo(33.696f, 34.482f, 33.845f, 34.255f, 33.983f, 33.999f)
                curveTo(34.125f, 33.744f, 34.243f, 33.469f, 34.345f, 33.174f)
                curveTo(34.447f, 32.879f, 34.522f, 32.577f, 34.565f, 32.27f)
                curveTo(34.593f, 32.109f, 34.581f, 31.995f, 34.534f, 31.925f)
                curveTo(34.482f, 31.854f, 34.404f, 31.819f, 34.298f, 31.819f)
                curveTo(34.105f, 31.819f, 33.912f, 31.866f, 33.72f, 31.968f)
                curveTo(33.527f, 32.07f, 33.346f, 32.204f, 33.169f, 32.373f)
                curveTo(32.996f, 32.546f, 32.838f, 32.742f, 32.697f, 32.966f)
                curveTo(32.555f, 33.19f, 32.441f, 33.425f, 32.351f, 33.681f)
                curveTo(32.26f, 33.932f, 32.205f, 34.188f, 32.181f, 34.443f)
                // A 0.004 step from x 32.181 onto the inner edge's start point.
                horizontalLineTo(32.185f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Single closed outline spanning x about 36.47 to 40.38 and y 31.43 to 35.858,
                // starting on its left side. There is no second moveTo, so nothing is cut out of
                // it.
                moveTo(36.65f, 32.373f)
                curveTo(36.614f, 32.353f, 36.595f, 32.321f, 36.595f, 32.274f)
                curveTo(36.595f, 32.227f, 36.614f, 32.168f, 36.65f, 32.098f)
                curveTo(36.724f, 31.964f, 36.819f, 31.846f, 36.941f, 31.744f)
                curveTo(37.063f, 31.646f, 37.196f, 31.567f, 37.342f, 31.512f)
                curveTo(37.491f, 31.457f, 37.645f, 31.43f, 37.81f, 31.43f)
                curveTo(37.975f, 31.43f, 38.089f, 31.469f, 38.176f, 31.544f)
                curveTo(38.262f, 31.618f, 38.306f, 31.732f, 38.306f, 31.882f)
                curveTo(38.306f, 32.011f, 38.278f, 32.16f, 38.223f, 32.333f)
                curveTo(38.168f, 32.506f, 38.105f, 32.683f, 38.03f, 32.868f)
                curveTo(37.959f, 33.048f, 37.893f, 33.225f, 37.834f, 33.394f)
                curveTo(37.775f, 33.563f, 37.743f, 33.704f, 37.735f, 33.822f)
                // Steps 0.074 left at y 33.822 before the next curve heads up and right, making a
                // sharp corner in the contour.
                horizontalLineTo(37.661f)
                curveTo(37.759f, 33.453f, 37.885f, 33.123f, 38.034f, 32.828f)
                curveTo(38.184f, 32.534f, 38.353f, 32.286f, 38.534f, 32.078f)
                curveTo(38.715f, 31.87f, 38.903f, 31.713f, 39.1f, 31.603f)
                curveTo(39.297f, 31.493f, 39.486f, 31.438f, 39.674f, 31.438f)
                curveTo(39.907f, 31.438f, 40.084f, 31.504f, 40.202f, 31.634f)
                curveTo(40.32f, 31.764f, 40.379f, 31.937f, 40.375f, 32.153f)
                curveTo(40.367f, 32.318f, 40.335f, 32.455f, 40.276f, 32.573f)
                curveTo(40.217f, 32.691f, 40.143f, 32.777f, 40.048f, 32.84f)
                curveTo(39.958f, 32.903f, 39.855f, 32.931f, 39.749f, 32.931f)
                curveTo(39.631f, 32.931f, 39.545f, 32.903f, 39.49f, 32.848f)
                curveTo(39.435f, 32.793f, 39.407f, 32.726f, 39.407f, 32.655f)
                curveTo(39.407f, 32.593f, 39.419f, 32.53f, 39.438f, 32.467f)
                curveTo(39.458f, 32.404f, 39.47f, 32.341f, 39.47f, 32.274f)
                curveTo(39.47f, 32.196f, 39.454f, 32.137f, 39.419f, 32.09f)
                curveTo(39.383f, 32.043f, 39.324f, 32.019f, 39.246f, 32.019f)
                curveTo(39.112f, 32.019f, 38.955f, 32.102f, 38.782f, 32.263f)
                curveTo(38.609f, 32.424f, 38.431f, 32.659f, 38.255f, 32.974f)
                curveTo(38.077f, 33.288f, 37.916f, 33.677f, 37.767f, 34.141f)
                curveTo(37.696f, 34.357f, 37.645f, 34.526f, 37.609f, 34.655f)
                curveTo(37.574f, 34.785f, 37.558f, 34.899f, 37.558f, 35.001f)
                curveTo(37.558f, 35.08f, 37.574f, 35.139f, 37.605f, 35.178f)
                curveTo(37.637f, 35.217f, 37.668f, 35.26f, 37.7f, 35.296f)
                curveTo(37.731f, 35.335f, 37.747f, 35.386f, 37.747f, 35.457f)
                curveTo(37.747f, 35.528f, 37.716f, 35.598f, 37.649f, 35.661f)
                curveTo(37.582f, 35.724f, 37.487f, 35.771f, 37.358f, 35.806f)
                curveTo(37.228f, 35.842f, 37.075f, 35.858f, 36.89f, 35.858f)
                curveTo(36.744f, 35.858f, 36.638f, 35.826f, 36.571f, 35.759f)
                curveTo(36.504f, 35.693f, 36.473f, 35.598f, 36.473f, 35.465f)
                curveTo(36.473f, 35.331f, 36.512f, 35.166f, 36.579f, 34.966f)
                // Straight edge from (36.579, 34.966), rising 2.232 while moving 0.739 right.
                lineTo(37.318f, 32.734f)
                curveTo(37.397f, 32.494f, 37.429f, 32.326f, 37.405f, 32.227f)
                curveTo(37.381f, 32.129f, 37.33f, 32.078f, 37.244f, 32.078f)
                curveTo(37.196f, 32.078f, 37.141f, 32.094f, 37.082f, 32.125f)
                curveTo(37.023f, 32.157f, 36.952f, 32.215f, 36.874f, 32.294f)
                curveTo(36.823f, 32.337f, 36.779f, 32.365f, 36.744f, 32.381f)
                curveTo(36.709f, 32.396f, 36.677f, 32.392f, 36.646f, 32.381f)
                // A 0.004 step from (36.646, 32.381) back onto the start point.
                lineTo(36.65f, 32.373f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Same outline and bar as the path starting at (28.878, 32.028), moved right by
                // 12.65 with y values unchanged: 41.528 − 28.878 = 12.65 and 42.311 − 29.661 =
                // 12.65. A few coordinates differ from an exact shift by a thousandth, e.g. 43.696
                // − 31.045 = 12.651. Editing one copy leaves the other as it is.
                moveTo(41.528f, 32.028f)
                lineTo(41.174f, 31.953f)
                curveTo(41.123f, 31.937f, 41.084f, 31.914f, 41.056f, 31.882f)
                curveTo(41.029f, 31.851f, 41.017f, 31.812f, 41.017f, 31.768f)
                curveTo(41.017f, 31.713f, 41.041f, 31.67f, 41.088f, 31.639f)
                curveTo(41.135f, 31.607f, 41.198f, 31.592f, 41.281f, 31.592f)
                horizontalLineTo(41.682f)
                curveTo(41.757f, 31.592f, 41.82f, 31.576f, 41.879f, 31.544f)
                curveTo(41.938f, 31.513f, 41.989f, 31.47f, 42.04f, 31.415f)
                lineTo(42.524f, 30.743f)
                curveTo(42.567f, 30.696f, 42.61f, 30.66f, 42.653f, 30.641f)
                curveTo(42.697f, 30.621f, 42.744f, 30.613f, 42.791f, 30.613f)
                curveTo(42.85f, 30.613f, 42.893f, 30.629f, 42.921f, 30.656f)
                curveTo(42.952f, 30.684f, 42.964f, 30.727f, 42.964f, 30.782f)
                curveTo(42.964f, 30.818f, 42.96f, 30.861f, 42.949f, 30.92f)
                curveTo(42.941f, 30.979f, 42.921f, 31.042f, 42.897f, 31.116f)
                // The long slanted edge, matching the one ending at x 29.24 in the earlier copy:
                // 1.007 left and 3.293 down.
                lineTo(41.89f, 34.409f)
                curveTo(41.796f, 34.723f, 41.772f, 34.931f, 41.82f, 35.037f)
                curveTo(41.867f, 35.143f, 41.977f, 35.194f, 42.146f, 35.194f)
                curveTo(42.288f, 35.194f, 42.421f, 35.163f, 42.547f, 35.104f)
                curveTo(42.673f, 35.041f, 42.803f, 34.935f, 42.937f, 34.786f)
                curveTo(42.976f, 34.746f, 43.011f, 34.719f, 43.035f, 34.703f)
                curveTo(43.059f, 34.688f, 43.086f, 34.684f, 43.118f, 34.684f)
                curveTo(43.153f, 34.684f, 43.185f, 34.695f, 43.204f, 34.719f)
                curveTo(43.224f, 34.743f, 43.232f, 34.778f, 43.228f, 34.821f)
                curveTo(43.22f, 34.919f, 43.173f, 35.029f, 43.086f, 35.147f)
                curveTo(43.0f, 35.265f, 42.878f, 35.379f, 42.724f, 35.485f)
                curveTo(42.575f, 35.591f, 42.398f, 35.678f, 42.201f, 35.744f)
                curveTo(42.005f, 35.811f, 41.792f, 35.847f, 41.564f, 35.847f)
                curveTo(41.336f, 35.847f, 41.147f, 35.799f, 41.025f, 35.697f)
                curveTo(40.903f, 35.599f, 40.836f, 35.454f, 40.828f, 35.265f)
                curveTo(40.817f, 35.076f, 40.852f, 34.841f, 40.938f, 34.562f)
                lineTo(41.599f, 32.476f)
                curveTo(41.646f, 32.318f, 41.666f, 32.208f, 41.654f, 32.15f)
                curveTo(41.643f, 32.087f, 41.599f, 32.047f, 41.525f, 32.032f)
                lineTo(41.528f, 32.028f)
                close()
                // The bar subpath, again shifted 12.65 from its counterpart. It spans x 42.307 to
                // about 43.865 at the same y 31.599 to 32.008.
                moveTo(42.311f, 32.004f)
                lineTo(42.441f, 31.599f)
                horizontalLineTo(43.696f)
                curveTo(43.81f, 31.599f, 43.865f, 31.65f, 43.865f, 31.749f)
                curveTo(43.865f, 31.827f, 43.83f, 31.89f, 43.759f, 31.937f)
                curveTo(43.688f, 31.985f, 43.594f, 32.008f, 43.472f, 32.008f)
                horizontalLineTo(42.307f)
                lineTo(42.311f, 32.004f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Lower row of white shapes starts here; this one and the four after it sit
                // between y about 37.35 and 43.36. This outline is two slanted arms meeting at a
                // notch near (50.431, 39.536), above a vertical stem 1.487 wide (51.17 − 49.683)
                // reaching down to y 43.197. It starts at the right arm's top corner and spans x
                // 47.461 to 53.381.
                moveTo(53.377f, 37.457f)
                // The control points lie almost on the line between the endpoints (slopes near
                // −1.56 to −1.59), so this cubic draws a nearly straight part of the right arm's
                // outer edge.
                curveTo(53.105f, 37.882f, 52.838f, 38.306f, 52.567f, 38.73f)
                curveTo(52.405f, 38.986f, 52.24f, 39.237f, 52.075f, 39.492f)
                curveTo(51.815f, 39.897f, 51.56f, 40.302f, 51.3f, 40.706f)
                curveTo(51.269f, 40.757f, 51.233f, 40.808f, 51.198f, 40.86f)
                curveTo(51.174f, 40.891f, 51.17f, 40.926f, 51.17f, 40.962f)
                // Control points and endpoints share x 51.17, so these cubics trace straight
                // vertical pieces of the stem's right edge. Moving any of them off 51.17 would
                // bend that edge.
                curveTo(51.17f, 41.201f, 51.17f, 41.445f, 51.17f, 41.685f)
                curveTo(51.17f, 42.176f, 51.17f, 42.667f, 51.17f, 43.154f)
                curveTo(51.17f, 43.17f, 51.17f, 43.182f, 51.17f, 43.197f)
                // The stem's bottom edge at y 43.197, 1.487 long.
                horizontalLineTo(49.683f)
                curveTo(49.683f, 43.197f, 49.679f, 43.166f, 49.679f, 43.15f)
                curveTo(49.679f, 42.411f, 49.679f, 41.677f, 49.679f, 40.938f)
                curveTo(49.679f, 40.907f, 49.668f, 40.879f, 49.652f, 40.852f)
                curveTo(49.577f, 40.734f, 49.502f, 40.616f, 49.428f, 40.502f)
                curveTo(49.286f, 40.282f, 49.145f, 40.066f, 49.007f, 39.846f)
                curveTo(48.842f, 39.591f, 48.68f, 39.339f, 48.515f, 39.084f)
                curveTo(48.326f, 38.789f, 48.138f, 38.491f, 47.949f, 38.196f)
                curveTo(47.795f, 37.956f, 47.642f, 37.716f, 47.488f, 37.477f)
                curveTo(47.481f, 37.465f, 47.473f, 37.449f, 47.461f, 37.43f)
                curveTo(47.481f, 37.43f, 47.492f, 37.43f, 47.508f, 37.43f)
                curveTo(48.043f, 37.43f, 48.574f, 37.43f, 49.109f, 37.43f)
                curveTo(49.16f, 37.43f, 49.184f, 37.445f, 49.211f, 37.489f)
                curveTo(49.601f, 38.145f, 49.99f, 38.801f, 50.38f, 39.453f)
                curveTo(50.395f, 39.481f, 50.411f, 39.504f, 50.431f, 39.536f)
                // The notch. The left arm's inner edge reaches (50.431, 39.536), and the following
                // curves climb back up the right arm to (51.748, 37.43), about 1.32 across and 2.1
                // up.
                curveTo(50.443f, 39.52f, 50.45f, 39.512f, 50.454f, 39.5f)
                curveTo(50.765f, 38.978f, 51.076f, 38.455f, 51.387f, 37.937f)
                curveTo(51.477f, 37.787f, 51.568f, 37.634f, 51.658f, 37.485f)
                curveTo(51.681f, 37.445f, 51.705f, 37.43f, 51.748f, 37.43f)
                curveTo(52.024f, 37.43f, 52.299f, 37.43f, 52.574f, 37.43f)
                curveTo(52.842f, 37.43f, 53.113f, 37.43f, 53.381f, 37.43f)
                // Two short steps from y 37.43 back onto the start point (53.377, 37.457), so
                // close() meets it.
                verticalLineTo(37.453f)
                lineTo(53.377f, 37.457f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Outline with a hole. The outer edge spans x about 36.12 to 41.74 and y 37.447 to
                // 43.207, flat on the left and rounded on the right. It starts at the bottom-left
                // and goes up, right and around; the cross product of its first two moves, (0,
                // −5.76) and (2.557, −5.76), is about +14.7.
                moveTo(36.131f, 43.207f)
                // One cubic whose control points sit at x 36.119 and 36.123, next to the
                // endpoints' x of 36.131, so it draws an almost straight vertical left edge 5.76
                // long.
                curveTo(36.119f, 43.132f, 36.123f, 37.51f, 36.131f, 37.447f)
                curveTo(36.151f, 37.447f, 36.17f, 37.447f, 36.19f, 37.447f)
                curveTo(37.024f, 37.447f, 37.854f, 37.447f, 38.688f, 37.447f)
                curveTo(39.085f, 37.447f, 39.47f, 37.51f, 39.848f, 37.628f)
                curveTo(40.348f, 37.789f, 40.772f, 38.064f, 41.111f, 38.465f)
                curveTo(41.382f, 38.791f, 41.559f, 39.168f, 41.653f, 39.585f)
                curveTo(41.728f, 39.915f, 41.744f, 40.245f, 41.708f, 40.583f)
                curveTo(41.661f, 41.011f, 41.532f, 41.415f, 41.315f, 41.785f)
                curveTo(41.024f, 42.284f, 40.619f, 42.669f, 40.092f, 42.92f)
                curveTo(39.785f, 43.066f, 39.459f, 43.156f, 39.12f, 43.187f)
                curveTo(38.979f, 43.203f, 38.837f, 43.207f, 38.695f, 43.207f)
                curveTo(37.909f, 43.207f, 37.122f, 43.207f, 36.332f, 43.207f)
                curveTo(36.277f, 43.207f, 36.225f, 43.207f, 36.17f, 43.207f)
                curveTo(36.154f, 43.207f, 36.139f, 43.207f, 36.123f, 43.207f)
                // A 0.008 step from x 36.123 onto the start point.
                horizontalLineTo(36.131f)
                close()
                // Inner subpath for the hole: x 37.673 to about 40.16, y 38.779 to 41.891. Its
                // first moves, (1.136, 0) and then up to (38.818, 38.779), give a cross product of
                // about −3.53. That is opposite in sign to the outer edge, so NonZero leaves the
                // inside unfilled.
                moveTo(37.677f, 41.891f)
                curveTo(37.704f, 41.891f, 37.724f, 41.891f, 37.744f, 41.891f)
                curveTo(38.102f, 41.891f, 38.456f, 41.891f, 38.813f, 41.891f)
                curveTo(39.054f, 41.891f, 39.27f, 41.824f, 39.466f, 41.69f)
                curveTo(39.679f, 41.549f, 39.832f, 41.36f, 39.942f, 41.133f)
                curveTo(40.096f, 40.818f, 40.159f, 40.484f, 40.139f, 40.135f)
                curveTo(40.123f, 39.879f, 40.064f, 39.64f, 39.935f, 39.416f)
                curveTo(39.777f, 39.141f, 39.553f, 38.944f, 39.246f, 38.846f)
                curveTo(39.109f, 38.799f, 38.963f, 38.779f, 38.818f, 38.779f)
                curveTo(38.452f, 38.779f, 38.086f, 38.779f, 37.724f, 38.779f)
                curveTo(37.708f, 38.779f, 37.693f, 38.779f, 37.673f, 38.783f)
                // The hole's left edge runs straight down at x 37.673, then a 0.004 step lands on
                // the inner start point.
                verticalLineTo(41.887f)
                lineTo(37.677f, 41.891f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Ring-shaped outline: an outer edge spanning x about 29.0 to 35.2 and y 37.35 to
                // 43.36, followed at the second moveTo by an inner edge. The outer edge starts at
                // its top (32.085, 37.358) and runs right, bottom, left and back to the top:
                // clockwise on screen.
                moveTo(32.085f, 37.358f)
                curveTo(32.467f, 37.35f, 32.829f, 37.405f, 33.183f, 37.515f)
                curveTo(33.545f, 37.629f, 33.879f, 37.798f, 34.174f, 38.046f)
                curveTo(34.662f, 38.454f, 34.968f, 38.973f, 35.118f, 39.586f)
                curveTo(35.193f, 39.896f, 35.22f, 40.21f, 35.201f, 40.529f)
                curveTo(35.169f, 41.028f, 35.035f, 41.503f, 34.776f, 41.935f)
                curveTo(34.567f, 42.281f, 34.3f, 42.572f, 33.965f, 42.804f)
                curveTo(33.572f, 43.079f, 33.132f, 43.236f, 32.66f, 43.306f)
                curveTo(32.416f, 43.342f, 32.168f, 43.358f, 31.924f, 43.342f)
                curveTo(31.086f, 43.283f, 30.347f, 42.992f, 29.772f, 42.364f)
                curveTo(29.414f, 41.975f, 29.186f, 41.515f, 29.076f, 40.996f)
                curveTo(29.021f, 40.745f, 28.997f, 40.489f, 29.005f, 40.23f)
                curveTo(29.017f, 39.829f, 29.092f, 39.437f, 29.253f, 39.067f)
                curveTo(29.552f, 38.38f, 30.052f, 37.889f, 30.752f, 37.606f)
                curveTo(31.004f, 37.504f, 31.271f, 37.437f, 31.538f, 37.397f)
                curveTo(31.727f, 37.37f, 31.912f, 37.358f, 32.089f, 37.358f)
                // A 0.004 step from x 32.089 back to the start point; the inner edge ends the same
                // way.
                horizontalLineTo(32.085f)
                close()
                // Inner edge spanning x about 30.54 to 33.74 and y 38.702 to 41.982. It starts at
                // its top and goes left, bottom, right and back: counterclockwise on screen,
                // opposite to the outer edge. So NonZero winding sums to zero inside, and the
                // coral square shows through the middle of the ring.
                moveTo(32.117f, 38.702f)
                curveTo(31.995f, 38.718f, 31.873f, 38.722f, 31.751f, 38.745f)
                curveTo(31.259f, 38.847f, 30.921f, 39.134f, 30.716f, 39.586f)
                curveTo(30.65f, 39.739f, 30.61f, 39.896f, 30.587f, 40.061f)
                curveTo(30.543f, 40.423f, 30.579f, 40.768f, 30.728f, 41.102f)
                curveTo(30.862f, 41.401f, 31.07f, 41.633f, 31.358f, 41.794f)
                curveTo(31.562f, 41.908f, 31.782f, 41.963f, 32.014f, 41.982f)
                curveTo(32.317f, 42.01f, 32.604f, 41.951f, 32.868f, 41.81f)
                curveTo(33.124f, 41.672f, 33.324f, 41.472f, 33.458f, 41.212f)
                curveTo(33.714f, 40.709f, 33.737f, 40.187f, 33.545f, 39.66f)
                curveTo(33.434f, 39.358f, 33.242f, 39.118f, 32.966f, 38.942f)
                curveTo(32.707f, 38.777f, 32.416f, 38.714f, 32.113f, 38.702f)
                horizontalLineTo(32.117f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Outline spanning x 41.82 to 48.075 and y 37.438 to 43.221, with a triangular
                // hole. The outer edge runs right along y 37.438, down a long slant to (48.075,
                // 43.205), left along the bottom, then up the other slant. Its first moves,
                // (1.817, 0) and (4.06, 5.767), give a positive cross product of about 10.5.
                moveTo(44.015f, 37.438f)
                curveTo(44.039f, 37.438f, 44.058f, 37.438f, 44.074f, 37.438f)
                curveTo(44.656f, 37.438f, 45.238f, 37.438f, 45.821f, 37.438f)
                curveTo(45.825f, 37.438f, 45.828f, 37.438f, 45.832f, 37.438f)
                curveTo(45.872f, 37.438f, 45.898f, 37.456f, 45.911f, 37.493f)
                curveTo(45.962f, 37.626f, 46.009f, 37.756f, 46.061f, 37.889f)
                curveTo(46.438f, 38.891f, 46.82f, 39.889f, 47.197f, 40.891f)
                curveTo(47.477f, 41.634f, 47.76f, 42.372f, 48.039f, 43.115f)
                curveTo(48.051f, 43.146f, 48.063f, 43.174f, 48.075f, 43.205f)
                // Both control points and the endpoint lie near y 43.2, so this cubic is a nearly
                // flat bottom edge, 48.075 − 46.363 = 1.712 wide.
                curveTo(48.027f, 43.217f, 46.446f, 43.221f, 46.363f, 43.209f)
                // The bottom rises from y 43.209 to 42.419, runs left at that height from x 46.088
                // to 43.87, then drops back to 43.221. This leaves a raised gap 2.218 wide between
                // the two bottom ends.
                curveTo(46.273f, 42.95f, 46.182f, 42.687f, 46.088f, 42.419f)
                curveTo(46.072f, 42.419f, 46.057f, 42.419f, 46.037f, 42.419f)
                curveTo(45.313f, 42.419f, 44.593f, 42.419f, 43.87f, 42.419f)
                curveTo(43.815f, 42.419f, 43.815f, 42.419f, 43.795f, 42.474f)
                curveTo(43.716f, 42.702f, 43.638f, 42.934f, 43.559f, 43.166f)
                curveTo(43.539f, 43.221f, 43.539f, 43.221f, 43.48f, 43.221f)
                curveTo(42.945f, 43.221f, 42.414f, 43.221f, 41.879f, 43.221f)
                curveTo(41.864f, 43.221f, 41.848f, 43.221f, 41.82f, 43.221f)
                // Nearly straight cubic forming the left slant, from (41.82, 43.221) up to
                // (44.007, 37.453): 2.187 across over 5.768 up. The line after it steps the
                // remaining 0.015 onto the start point.
                curveTo(42.548f, 41.296f, 43.276f, 39.378f, 44.007f, 37.453f)
                lineTo(44.015f, 37.438f)
                close()
                // Triangular hole with a base from x 44.275 to 45.64 at y 41.083 (1.365 wide) and
                // an apex near (44.957, 39.111). Its first edges, (1.365, 0) and then (0.682,
                // −1.972), give a cross product of about −2.69. That is opposite in sign to the
                // outer edge, so NonZero leaves the triangle unfilled.
                moveTo(44.275f, 41.083f)
                horizontalLineTo(45.64f)
                curveTo(45.412f, 40.419f, 45.187f, 39.767f, 44.963f, 39.111f)
                curveTo(44.959f, 39.111f, 44.955f, 39.111f, 44.951f, 39.111f)
                curveTo(44.723f, 39.767f, 44.503f, 40.424f, 44.275f, 41.083f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Horizontal bar over a vertical stem. The bar spans x 23.852 to 28.607 (4.755
                // wide) and y 37.438 to 38.793 (1.355 tall). The stem spans x 25.452 to 27.01
                // (1.558 wide) and reaches down to y 43.229. The contour starts on the bar's
                // underside and heads left.
                moveTo(25.448f, 38.793f)
                horizontalLineTo(23.852f)
                // All points share x 23.852, so this cubic is a straight vertical edge 1.355 long
                // forming the bar's left end.
                curveTo(23.852f, 38.341f, 23.852f, 37.893f, 23.852f, 37.438f)
                horizontalLineTo(28.603f)
                // The bar's right end is built from four collinear cubics at x 28.607, each
                // stepping about 0.34 down from y 37.438 to 38.793. The first piece also nudges x
                // from 28.603 to 28.607.
                curveTo(28.615f, 37.548f, 28.603f, 37.661f, 28.607f, 37.771f)
                curveTo(28.607f, 37.885f, 28.607f, 37.999f, 28.607f, 38.113f)
                curveTo(28.607f, 38.227f, 28.607f, 38.337f, 28.607f, 38.451f)
                curveTo(28.607f, 38.561f, 28.607f, 38.675f, 28.607f, 38.793f)
                // Runs along the bar's underside to x 27.018; the stem's right edge then descends
                // at x 27.01.
                horizontalLineTo(27.018f)
                curveTo(27.018f, 38.813f, 27.014f, 38.828f, 27.01f, 38.844f)
                curveTo(27.01f, 38.875f, 27.01f, 38.911f, 27.01f, 38.942f)
                curveTo(27.01f, 40.321f, 27.01f, 41.7f, 27.01f, 43.079f)
                // The stem reaches y 43.229, and the next step runs 1.558 left along its bottom to
                // x 25.452.
                verticalLineTo(43.229f)
                horizontalLineTo(25.452f)
                curveTo(25.445f, 43.068f, 25.452f, 42.907f, 25.452f, 42.742f)
                curveTo(25.452f, 42.576f, 25.452f, 42.411f, 25.452f, 42.246f)
                curveTo(25.452f, 42.082f, 25.452f, 41.92f, 25.452f, 41.755f)
                // A plain vertical move of 0.986 set among collinear cubics at x 25.452. Together
                // they form one straight left edge climbing back to the bar at y 38.793.
                verticalLineTo(40.769f)
                curveTo(25.452f, 40.604f, 25.452f, 40.443f, 25.452f, 40.278f)
                curveTo(25.452f, 40.113f, 25.452f, 39.952f, 25.452f, 39.787f)
                curveTo(25.452f, 39.622f, 25.452f, 39.457f, 25.452f, 39.292f)
                curveTo(25.452f, 39.131f, 25.452f, 38.966f, 25.452f, 38.793f)
                // A 0.004 step from x 25.452 onto the start point.
                horizontalLineTo(25.448f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Second group of five white disks, continuing the arc from the fifth. This one
                // has radius about 1.31 around (33.259, 23.699), the highest point of the arc.
                moveTo(33.259f, 25.007f)
                curveTo(33.982f, 25.007f, 34.569f, 24.421f, 34.569f, 23.699f)
                curveTo(34.569f, 22.976f, 33.982f, 22.391f, 33.259f, 22.391f)
                curveTo(32.536f, 22.391f, 31.949f, 22.976f, 31.949f, 23.699f)
                curveTo(31.949f, 24.421f, 32.536f, 25.007f, 33.259f, 25.007f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Radius about 1.482 around (38.571, 24.048). From here the centres move down as x
                // grows.
                moveTo(38.571f, 25.529f)
                curveTo(39.39f, 25.529f, 40.054f, 24.866f, 40.054f, 24.048f)
                curveTo(40.054f, 23.23f, 39.39f, 22.566f, 38.571f, 22.566f)
                curveTo(37.752f, 22.566f, 37.088f, 23.23f, 37.088f, 24.048f)
                curveTo(37.088f, 24.866f, 37.752f, 25.529f, 38.571f, 25.529f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Radius about 1.54 around (43.349, 26.126).
                moveTo(43.349f, 27.666f)
                curveTo(44.2f, 27.666f, 44.89f, 26.977f, 44.89f, 26.126f)
                curveTo(44.89f, 25.275f, 44.2f, 24.586f, 43.349f, 24.586f)
                curveTo(42.497f, 24.586f, 41.807f, 25.275f, 41.807f, 26.126f)
                curveTo(41.807f, 26.977f, 42.497f, 27.666f, 43.349f, 27.666f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Radius about 1.678 around (47.199, 29.506). Control offsets of 0.928 keep the
                // circle ratio, since 0.928 ÷ 1.678 ≈ 0.553.
                moveTo(47.199f, 31.183f)
                curveTo(48.127f, 31.183f, 48.879f, 30.432f, 48.879f, 29.506f)
                curveTo(48.879f, 28.579f, 48.127f, 27.828f, 47.199f, 27.828f)
                curveTo(46.271f, 27.828f, 45.52f, 28.579f, 45.52f, 29.506f)
                curveTo(45.52f, 30.432f, 46.271f, 31.183f, 47.199f, 31.183f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Largest disk, radius about 1.92 around (49.906, 33.831). It is the last path
                // added, so nothing else is painted over it.
                moveTo(49.906f, 35.749f)
                curveTo(50.966f, 35.749f, 51.825f, 34.89f, 51.825f, 33.831f)
                curveTo(51.825f, 32.772f, 50.966f, 31.914f, 49.906f, 31.914f)
                curveTo(48.846f, 31.914f, 47.986f, 32.772f, 47.986f, 33.831f)
                curveTo(47.986f, 34.89f, 48.846f, 35.749f, 49.906f, 35.749f)
                close()
            }
        }.build()

        // Returns the instance just stored in the cache. Nothing in this file ever resets the
        // cache to null, so the assertion cannot fail here.
        return _LogoStartToday!!
    }
