/*
 * Builds a vector logo once and hands out the same ImageVector on every later read. The getter
 * checks a file-private cache field and, when it is empty, runs ImageVector.Builder to produce the
 * drawing. The drawing is a light-gray filled circle, then a group clipped to a square that holds
 * one black path made of many closed subpaths. The order of calls inside the builder sets the
 * paint order, so the circle sits beneath everything added after it. The only shared state is the
 * cache field; nothing resets it, so the first build is kept for the life of the process.
 */
package com.cylara.composables.logos.brands

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathData
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the built vector between reads; null means it has not been built yet. It is private to
 * this file, so only the getter below writes it.
 */
private var _LogoPeoplesChoice: ImageVector? = null

/**
 * Extension property on BrandLogos whose getter builds on first access and returns the cached
 * instance afterwards. The receiver is never read, so it only controls where the property is
 * visible.
 */
public val BrandLogos.LogoPeoplesChoice: ImageVector
    get() {
        // Returns the stored instance so the path data below is parsed and built only once.
        if(_LogoPeoplesChoice != null) { return _LogoPeoplesChoice!! }

        // The default size and the viewport are both 69, so one viewport unit maps to one dp at
        // default size. If a caller draws the vector at 138 dp, every coordinate below is scaled
        // by 2.
        _LogoPeoplesChoice = ImageVector.Builder(
            name = "LogoPeoplesChoice",
            defaultWidth = 69.dp,
            defaultHeight = 69.dp,
            viewportWidth = 69.0f,
            viewportHeight = 69.0f,
        ).apply {
            // This path is added first, so it is painted first and every later path draws over it.
            // 0xFFD7D7D7 is ARGB, so alpha is FF (opaque) and the three colour channels are equal,
            // giving a light gray.
            path(
                fill = SolidColor(Color(0xFFD7D7D7)),
            ) {
                // Starts at the top of a circle with centre (34.35, 34.815) and radius 34.131:
                // 34.815 minus 34.131 is 0.684. The right point 68.482 is 34.35 plus 34.131, the
                // bottom 68.946 is 34.815 plus 34.131, and the left 0.219 is 34.35 minus 34.131.
                moveTo(34.35f, 0.684f)
                lineTo(34.35f, 0.684f)
                // The arguments are the x and y radii, the rotation, the large-arc flag and the
                // sweep flag. With large-arc false and sweep true, each call draws a quarter turn;
                // on the y-down canvas the path goes top, right, bottom, left.
                arcTo(34.131f, 34.131f, 0.0f, false, true, 68.482f, 34.815f)
                lineTo(68.482f, 34.815f)
                arcTo(34.131f, 34.131f, 0.0f, false, true, 34.35f, 68.946f)
                lineTo(34.35f, 68.946f)
                arcTo(34.131f, 34.131f, 0.0f, false, true, 0.219f, 34.815f)
                lineTo(0.219f, 34.815f)
                // The fourth quarter ends back at the start point (34.35, 0.684), and close()
                // seals the outline so the fill covers the whole disc.
                arcTo(34.131f, 34.131f, 0.0f, false, true, 34.35f, 0.684f)
                close()
            }
            // The clip is a square from (9.971, 10.436) with sides of 48.759, built with relative
            // moves. Its far corner is (58.73, 59.195).
            group(
                clipPathData = PathData {
                    moveTo(9.971f, 10.436f)
                    horizontalLineToRelative(48.759f)
                    verticalLineToRelative(48.759f)
                    horizontalLineToRelative(-48.759f)
                    close()
                },
            ) {
            }
            // The same square written with absolute coordinates: 9.971 plus 48.759 is 58.73, and
            // 10.436 plus 48.759 is 59.195. Any part of the black path outside this square would
            // be cut off, but its x extent runs exactly from 9.971 to 58.73.
            group(
                clipPathData = PathData {
                    moveTo(58.73f, 10.436f)
                    horizontalLineTo(9.971f)
                    verticalLineTo(59.195f)
                    horizontalLineTo(58.73f)
                    verticalLineTo(10.436f)
                    close()
                },
            ) {
                // All the black shapes below are subpaths of this single path, so the fill rule
                // works across all of them together. The path builder's default fill type is
                // NonZero, so an inner subpath wound the opposite way from the outline around it
                // becomes a hole. The stroke width is 0 and no stroke brush is given, so only the
                // fill is visible.
                path(
                    fill = SolidColor(Color(0xFF000000)),
                    strokeLineWidth = 0.0f,
                    strokeLineCap = DefaultStrokeLineCap,
                    strokeLineJoin = DefaultStrokeLineJoin,
                    strokeLineMiter = 4.0f,
                ) {
                    // Outer subpath, traced right along y 25.167, then down the curved right side,
                    // left, and back up the left edge at x 9.971. On the y-down canvas that is
                    // clockwise.
                    moveTo(9.971f, 25.167f)
                    lineTo(14.342f, 25.174f)
                    curveTo(15.553f, 25.177f, 16.398f, 26.081f, 16.396f, 27.374f)
                    curveTo(16.395f, 28.666f, 15.549f, 29.569f, 14.339f, 29.569f)
                    horizontalLineTo(11.834f)
                    verticalLineTo(30.992f)
                    lineTo(9.971f, 30.993f)
                    verticalLineTo(25.167f)
                    close()
                    // Inner subpath traced right, then up the curve to y 26.828, left, and down.
                    // That is counter-clockwise, the reverse of the outline above. Under NonZero
                    // the winding counts cancel to 0 inside it, so this area stays unfilled and
                    // shows the gray circle through it.
                    moveTo(11.835f, 27.915f)
                    lineTo(13.945f, 27.916f)
                    curveTo(14.138f, 27.916f, 14.539f, 27.916f, 14.539f, 27.373f)
                    curveTo(14.539f, 26.829f, 14.129f, 26.828f, 13.932f, 26.828f)
                    lineTo(11.835f, 26.826f)
                    verticalLineTo(27.915f)
                    close()
                    // A closed outline made only of straight segments, with notches cut in from x
                    // 22.54 to x 18.55 at three levels. It has no inner subpath, so it is filled
                    // solid.
                    moveTo(16.653f, 30.989f)
                    lineTo(22.532f, 30.985f)
                    lineTo(22.535f, 29.513f)
                    horizontalLineTo(18.549f)
                    lineTo(18.549f, 28.695f)
                    lineTo(22.536f, 28.696f)
                    lineTo(22.538f, 27.481f)
                    lineTo(18.551f, 27.478f)
                    lineTo(18.552f, 26.66f)
                    lineTo(22.54f, 26.664f)
                    lineTo(22.543f, 25.189f)
                    lineTo(16.659f, 25.18f)
                    lineTo(16.653f, 30.989f)
                    close()
                    // A clockwise outline whose counter-clockwise inner subpath at 108 cuts a
                    // hole, in the same way as the pair at 68 and 77.
                    moveTo(31.142f, 25.201f)
                    lineTo(35.444f, 25.208f)
                    curveTo(35.984f, 25.209f, 36.459f, 25.391f, 36.818f, 25.734f)
                    curveTo(37.234f, 26.131f, 37.461f, 26.72f, 37.458f, 27.39f)
                    curveTo(37.453f, 28.672f, 36.618f, 29.567f, 35.428f, 29.567f)
                    horizontalLineTo(32.959f)
                    lineTo(32.955f, 30.979f)
                    lineTo(31.124f, 30.98f)
                    lineTo(31.142f, 25.201f)
                    close()
                    moveTo(32.965f, 27.928f)
                    lineTo(35.044f, 27.93f)
                    curveTo(35.234f, 27.93f, 35.631f, 27.93f, 35.633f, 27.389f)
                    curveTo(35.634f, 27.202f, 35.587f, 27.067f, 35.492f, 26.975f)
                    curveTo(35.359f, 26.848f, 35.179f, 26.848f, 35.035f, 26.847f)
                    lineTo(32.968f, 26.846f)
                    lineTo(32.965f, 27.928f)
                    close()
                    // A straight-edged outline from x 37.61 to x 43.338, with a step in at x
                    // 39.511 below y 29.342.
                    moveTo(37.61f, 30.976f)
                    lineTo(43.33f, 30.973f)
                    lineTo(43.338f, 29.342f)
                    horizontalLineTo(39.511f)
                    lineTo(39.529f, 25.216f)
                    lineTo(37.634f, 25.213f)
                    lineTo(37.61f, 30.976f)
                    close()
                    // A small four-sided shape spanning x 49.769 to 51.879 and y 25.063 to 27.774,
                    // filled solid.
                    moveTo(51.312f, 27.774f)
                    lineTo(51.879f, 25.066f)
                    lineTo(50.1f, 25.063f)
                    lineTo(49.769f, 27.773f)
                    lineTo(51.312f, 27.774f)
                    close()
                    // A single outline built from cubic curves joined by short straight runs. It
                    // starts at (55.176, 31.051), and the final lineTo steps from (55.164, 31.049)
                    // back onto that start before close().
                    moveTo(55.176f, 31.051f)
                    curveTo(57.756f, 31.049f, 58.719f, 30.524f, 58.73f, 29.112f)
                    curveTo(58.741f, 27.645f, 57.394f, 27.514f, 55.197f, 27.421f)
                    lineTo(54.956f, 27.412f)
                    curveTo(53.839f, 27.366f, 53.607f, 27.357f, 53.609f, 27.018f)
                    curveTo(53.612f, 26.628f, 54.04f, 26.611f, 54.93f, 26.611f)
                    horizontalLineTo(54.959f)
                    curveTo(55.779f, 26.612f, 56.297f, 26.651f, 56.515f, 26.852f)
                    curveTo(56.56f, 26.894f, 56.593f, 26.942f, 56.613f, 26.996f)
                    lineTo(58.496f, 26.998f)
                    curveTo(58.476f, 26.518f, 58.316f, 26.147f, 58.009f, 25.863f)
                    curveTo(57.496f, 25.39f, 56.557f, 25.159f, 55.136f, 25.157f)
                    horizontalLineTo(55.114f)
                    curveTo(52.849f, 25.157f, 51.745f, 25.729f, 51.737f, 26.906f)
                    curveTo(51.729f, 28.164f, 52.602f, 28.617f, 55.197f, 28.703f)
                    curveTo(56.481f, 28.744f, 56.869f, 28.756f, 56.866f, 29.164f)
                    curveTo(56.863f, 29.536f, 56.465f, 29.598f, 55.27f, 29.598f)
                    curveTo(54.353f, 29.598f, 53.869f, 29.513f, 53.653f, 29.314f)
                    curveTo(53.59f, 29.257f, 53.549f, 29.19f, 53.529f, 29.111f)
                    horizontalLineTo(51.643f)
                    curveTo(51.662f, 29.67f, 51.827f, 30.085f, 52.148f, 30.381f)
                    curveTo(52.657f, 30.85f, 53.559f, 31.049f, 55.164f, 31.049f)
                    lineTo(55.176f, 31.051f)
                    close()
                    // The same outline as the one at 84, shifted right by about 26.96 units:
                    // 16.653 plus 26.962 is 43.615, and 22.532 becomes 49.493.
                    moveTo(43.615f, 30.989f)
                    lineTo(49.493f, 30.985f)
                    lineTo(49.496f, 29.513f)
                    horizontalLineTo(45.51f)
                    lineTo(45.511f, 28.695f)
                    lineTo(49.497f, 28.696f)
                    lineTo(49.5f, 27.481f)
                    lineTo(45.512f, 27.478f)
                    lineTo(45.513f, 26.66f)
                    lineTo(49.501f, 26.664f)
                    lineTo(49.504f, 25.189f)
                    lineTo(43.621f, 25.18f)
                    lineTo(43.615f, 30.989f)
                    close()
                    // A closed curved outline that starts and ends near (16.986, 37.911). The two
                    // horizontal runs at x 18.678 and x 20.882 form the ends of its open side.
                    moveTo(16.986f, 37.911f)
                    curveTo(19.495f, 37.907f, 20.734f, 37.1f, 20.883f, 35.374f)
                    horizontalLineTo(18.678f)
                    curveTo(18.531f, 35.972f, 17.991f, 36.252f, 16.983f, 36.253f)
                    curveTo(16.146f, 36.253f, 15.185f, 36.099f, 15.185f, 34.899f)
                    curveTo(15.185f, 34.277f, 15.39f, 33.562f, 16.986f, 33.562f)
                    curveTo(17.991f, 33.563f, 18.53f, 33.837f, 18.678f, 34.423f)
                    horizontalLineTo(20.882f)
                    curveTo(20.733f, 32.709f, 19.494f, 31.908f, 16.986f, 31.904f)
                    horizontalLineTo(16.967f)
                    curveTo(14.249f, 31.904f, 13.037f, 32.827f, 13.037f, 34.898f)
                    curveTo(13.037f, 36.969f, 14.249f, 37.91f, 16.968f, 37.91f)
                    lineTo(16.986f, 37.911f)
                    close()
                    // The shape at 168 shifted right by exactly 26.423: 16.986 becomes 43.409, and
                    // 20.883 becomes 47.306.
                    moveTo(43.409f, 37.911f)
                    curveTo(45.918f, 37.907f, 47.157f, 37.1f, 47.306f, 35.374f)
                    horizontalLineTo(45.101f)
                    curveTo(44.953f, 35.972f, 44.414f, 36.252f, 43.406f, 36.253f)
                    curveTo(42.569f, 36.253f, 41.608f, 36.099f, 41.608f, 34.899f)
                    curveTo(41.608f, 34.277f, 41.813f, 33.562f, 43.409f, 33.562f)
                    curveTo(44.414f, 33.563f, 44.953f, 33.837f, 45.101f, 34.423f)
                    horizontalLineTo(47.305f)
                    curveTo(47.156f, 32.709f, 45.917f, 31.908f, 43.409f, 31.904f)
                    horizontalLineTo(43.39f)
                    curveTo(40.672f, 31.904f, 39.46f, 32.827f, 39.46f, 34.898f)
                    curveTo(39.46f, 36.969f, 40.672f, 37.91f, 43.39f, 37.91f)
                    lineTo(43.409f, 37.911f)
                    close()
                    // A straight-edged outline from x 21.213 to x 28.473 and y 31.998 to 37.817.
                    // The cross-bar between y 34.081 and y 35.733 joins the two vertical strips.
                    moveTo(21.213f, 37.817f)
                    lineTo(23.341f, 37.814f)
                    verticalLineTo(35.733f)
                    lineTo(26.36f, 35.731f)
                    verticalLineTo(37.808f)
                    lineTo(28.473f, 37.804f)
                    verticalLineTo(32.011f)
                    lineTo(26.36f, 32.007f)
                    verticalLineTo(34.083f)
                    lineTo(23.341f, 34.081f)
                    verticalLineTo(32.001f)
                    lineTo(21.213f, 31.998f)
                    verticalLineTo(37.817f)
                    close()
                    // A narrow solid rectangle, 39.077 minus 36.99 = 2.087 units wide and about
                    // 5.77 tall.
                    moveTo(36.99f, 37.791f)
                    lineTo(39.077f, 37.788f)
                    verticalLineTo(32.028f)
                    lineTo(36.99f, 32.025f)
                    verticalLineTo(37.791f)
                    close()
                    // Repeats the outline at 154, moved about 4.09 units right and 6.79 units
                    // down: 43.615 becomes 47.704, and 30.989 becomes 37.776.
                    moveTo(47.704f, 37.776f)
                    lineTo(53.582f, 37.773f)
                    lineTo(53.585f, 36.3f)
                    horizontalLineTo(49.599f)
                    lineTo(49.6f, 35.482f)
                    lineTo(53.586f, 35.483f)
                    lineTo(53.589f, 34.268f)
                    lineTo(49.602f, 34.265f)
                    lineTo(49.603f, 33.447f)
                    lineTo(53.59f, 33.451f)
                    lineTo(53.593f, 31.976f)
                    lineTo(47.71f, 31.966f)
                    lineTo(47.704f, 37.776f)
                    close()
                    // A clockwise outer subpath whose counter-clockwise inner subpath at 243
                    // leaves a hole. The two lineTo steps at 239 and 240 run from the curve's end
                    // down to the baseline at y 44.566.
                    moveTo(38.751f, 44.566f)
                    lineTo(37.93f, 43.144f)
                    horizontalLineTo(36.432f)
                    lineTo(36.45f, 44.566f)
                    horizontalLineTo(34.578f)
                    lineTo(34.497f, 38.734f)
                    horizontalLineTo(38.93f)
                    curveTo(40.159f, 38.734f, 41.027f, 39.642f, 41.04f, 40.944f)
                    curveTo(41.047f, 41.776f, 40.702f, 42.47f, 40.091f, 42.845f)
                    lineTo(39.986f, 42.91f)
                    lineTo(40.979f, 44.566f)
                    lineTo(38.751f, 44.566f)
                    close()
                    // Traced right, up the curve to y 40.396, left, and down. This is opposite to
                    // the outline at 230, so NonZero leaves it empty.
                    moveTo(36.411f, 41.487f)
                    horizontalLineTo(38.547f)
                    curveTo(38.685f, 41.487f, 38.873f, 41.487f, 39.011f, 41.366f)
                    curveTo(39.115f, 41.274f, 39.165f, 41.135f, 39.163f, 40.941f)
                    curveTo(39.157f, 40.397f, 38.737f, 40.396f, 38.535f, 40.396f)
                    horizontalLineTo(36.398f)
                    lineTo(36.411f, 41.487f)
                    close()
                    // A clockwise outline from x 41.255 to about 47.985 with a curved right side.
                    // The counter-clockwise subpath at 260 is the hole inside it.
                    moveTo(41.308f, 44.566f)
                    lineTo(41.255f, 38.734f)
                    horizontalLineTo(45.404f)
                    curveTo(46.093f, 38.734f, 46.724f, 38.984f, 47.18f, 39.44f)
                    curveTo(47.702f, 39.96f, 47.98f, 40.727f, 47.985f, 41.656f)
                    curveTo(47.989f, 42.65f, 47.682f, 43.448f, 47.097f, 43.966f)
                    curveTo(46.659f, 44.353f, 46.072f, 44.566f, 45.444f, 44.566f)
                    lineTo(41.308f, 44.566f)
                    close()
                    // Traced right, up through the curves to y 40.396, left to 43.132, and down.
                    // The reversed winding makes it a hole in the outline at 251.
                    moveTo(43.152f, 42.913f)
                    horizontalLineTo(44.773f)
                    curveTo(45.053f, 42.913f, 45.476f, 42.913f, 45.777f, 42.646f)
                    curveTo(46.013f, 42.437f, 46.127f, 42.113f, 46.125f, 41.655f)
                    curveTo(46.117f, 40.396f, 45.232f, 40.396f, 44.757f, 40.396f)
                    horizontalLineTo(43.132f)
                    lineTo(43.152f, 42.913f)
                    close()
                    // The curved outline at 130 moved about 3.41 units left and 13.52 units down:
                    // (55.176, 31.051) becomes (51.764, 44.566).
                    moveTo(51.764f, 44.566f)
                    curveTo(54.345f, 44.565f, 55.308f, 44.04f, 55.319f, 42.628f)
                    curveTo(55.329f, 41.16f, 53.983f, 41.029f, 51.785f, 40.937f)
                    lineTo(51.545f, 40.927f)
                    curveTo(50.428f, 40.881f, 50.195f, 40.872f, 50.197f, 40.534f)
                    curveTo(50.2f, 40.144f, 50.628f, 40.126f, 51.519f, 40.126f)
                    horizontalLineTo(51.548f)
                    curveTo(52.368f, 40.127f, 52.886f, 40.167f, 53.104f, 40.368f)
                    curveTo(53.149f, 40.409f, 53.182f, 40.458f, 53.201f, 40.512f)
                    lineTo(55.085f, 40.514f)
                    curveTo(55.064f, 40.034f, 54.904f, 39.663f, 54.597f, 39.379f)
                    curveTo(54.085f, 38.906f, 53.145f, 38.675f, 51.725f, 38.673f)
                    horizontalLineTo(51.702f)
                    curveTo(49.438f, 38.673f, 48.334f, 39.245f, 48.326f, 40.422f)
                    curveTo(48.318f, 41.68f, 49.191f, 42.133f, 51.785f, 42.219f)
                    curveTo(53.07f, 42.26f, 53.458f, 42.272f, 53.454f, 42.681f)
                    curveTo(53.452f, 43.052f, 53.054f, 43.115f, 51.859f, 43.115f)
                    curveTo(50.942f, 43.115f, 50.458f, 43.03f, 50.242f, 42.83f)
                    curveTo(50.179f, 42.772f, 50.138f, 42.706f, 50.117f, 42.627f)
                    horizontalLineTo(48.232f)
                    curveTo(48.25f, 43.186f, 48.415f, 43.601f, 48.736f, 43.897f)
                    curveTo(49.245f, 44.366f, 50.148f, 44.566f, 51.753f, 44.566f)
                    lineTo(51.764f, 44.566f)
                    close()
                    // A clockwise outline with sides sloping from the base at y 44.563 up to a
                    // flat top at y 38.732. The small counter-clockwise triangle at 302 is its
                    // hole.
                    moveTo(12.199f, 44.563f)
                    lineTo(14.455f, 38.732f)
                    horizontalLineTo(17.451f)
                    lineTo(19.707f, 44.563f)
                    horizontalLineTo(17.637f)
                    lineTo(17.22f, 43.471f)
                    horizontalLineTo(14.687f)
                    lineTo(14.271f, 44.563f)
                    lineTo(12.199f, 44.563f)
                    close()
                    // A triangle traced right along y 42.023, then up to the point (15.953,
                    // 40.205) and back down. This reverses the outline's winding, so it is left
                    // unfilled.
                    moveTo(15.248f, 42.023f)
                    horizontalLineTo(16.658f)
                    lineTo(15.953f, 40.205f)
                    lineTo(15.248f, 42.023f)
                    close()
                    // The same sloped shape as the one at 292, shifted right by about 15.19 units:
                    // 14.687 becomes 29.881 and 17.22 becomes 32.413. It starts at a different
                    // corner but is still wound clockwise.
                    moveTo(32.413f, 43.471f)
                    horizontalLineTo(29.881f)
                    lineTo(29.464f, 44.563f)
                    horizontalLineTo(27.394f)
                    lineTo(29.649f, 38.732f)
                    horizontalLineTo(32.645f)
                    lineTo(34.9f, 44.563f)
                    horizontalLineTo(32.83f)
                    lineTo(32.413f, 43.471f)
                    close()
                    // A hole triangle matching the one at 302, with its peak at (31.147, 40.205).
                    moveTo(30.441f, 42.023f)
                    horizontalLineTo(31.852f)
                    lineTo(31.147f, 40.205f)
                    lineTo(30.441f, 42.023f)
                    close()
                    // One straight-edged zigzag outline with no hole, spanning x 17.874 to 29.287.
                    // Its inner vertices reach up to y 41.044 and down to y 42.218.
                    moveTo(22.393f, 44.565f)
                    lineTo(23.58f, 41.044f)
                    lineTo(24.768f, 44.565f)
                    horizontalLineTo(27.051f)
                    lineTo(29.287f, 38.732f)
                    horizontalLineTo(27.297f)
                    lineTo(25.966f, 42.218f)
                    lineTo(24.795f, 38.731f)
                    horizontalLineTo(22.366f)
                    lineTo(21.195f, 42.218f)
                    lineTo(19.864f, 38.732f)
                    horizontalLineTo(17.874f)
                    lineTo(20.11f, 44.564f)
                    lineTo(22.393f, 44.565f)
                    close()
                    // A closed curved ring traced counter-clockwise: left along the top, down the
                    // left side, right along the bottom, up the right side. Its hole at 345 runs
                    // clockwise, so the winding is again opposite and NonZero leaves the centre
                    // empty.
                    moveTo(32.729f, 31.904f)
                    horizontalLineTo(32.709f)
                    curveTo(29.991f, 31.904f, 28.779f, 32.827f, 28.779f, 34.899f)
                    curveTo(28.779f, 36.97f, 29.991f, 37.911f, 32.71f, 37.911f)
                    horizontalLineTo(32.729f)
                    curveTo(35.447f, 37.911f, 36.66f, 36.982f, 36.66f, 34.899f)
                    curveTo(36.66f, 32.816f, 35.447f, 31.904f, 32.729f, 31.904f)
                    close()
                    // Inner subpath going bottom, left, top, right, which is clockwise and the
                    // reverse of 337. Only the band between the two curves is filled.
                    moveTo(32.72f, 36.253f)
                    curveTo(31.884f, 36.252f, 30.927f, 36.096f, 30.927f, 34.899f)
                    curveTo(30.927f, 34.278f, 31.131f, 33.565f, 32.72f, 33.562f)
                    curveTo(34.307f, 33.565f, 34.512f, 34.278f, 34.512f, 34.899f)
                    curveTo(34.512f, 36.096f, 33.556f, 36.252f, 32.72f, 36.253f)
                    close()
                    // The ring at 337 shifted about 5.88 units left and 6.80 units up: 32.729
                    // becomes 26.85, and 31.904 becomes 25.1.
                    moveTo(26.85f, 25.1f)
                    horizontalLineTo(26.83f)
                    curveTo(24.112f, 25.1f, 22.9f, 26.024f, 22.9f, 28.095f)
                    curveTo(22.9f, 30.166f, 24.112f, 31.107f, 26.83f, 31.107f)
                    horizontalLineTo(26.849f)
                    curveTo(29.568f, 31.107f, 30.78f, 30.178f, 30.78f, 28.095f)
                    curveTo(30.78f, 26.012f, 29.568f, 25.1f, 26.85f, 25.1f)
                    close()
                    // The hole for the ring at 351, matching the one at 345 shifted by the same
                    // offset: 32.72 becomes 26.84.
                    moveTo(26.84f, 29.449f)
                    curveTo(26.004f, 29.448f, 25.048f, 29.292f, 25.048f, 28.095f)
                    curveTo(25.048f, 27.474f, 25.252f, 26.762f, 26.84f, 26.759f)
                    curveTo(28.428f, 26.762f, 28.632f, 27.474f, 28.632f, 28.095f)
                    curveTo(28.632f, 29.292f, 27.676f, 29.448f, 26.84f, 29.449f)
                    close()
                }
            }
        }.build()

        // The non-null assertion reads the field assigned just above. Every later call leaves
        // through the early return at 18 instead.
        return _LogoPeoplesChoice!!
    }
