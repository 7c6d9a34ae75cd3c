/*
 * Builds a 69×69 dp badge image on first read and caches it in a file-private variable, so later
 * reads return the same instance. The getter checks the cache first. On a miss it uses
 * ImageVector.Builder to paint a full-circle backdrop, then a dark even-odd figure inside a
 * rectangular clip, and stores the result before returning it. BrandLogos.logos lists this
 * property, so initialising that object also runs this build.
 */
package com.cylara.composables.logos.brands

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathData
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the built image, and null means it has not been built yet. Only the getter below reads or
 * writes it, and nothing shown resets it to null.
 */
@Suppress("ObjectPropertyName", "UnusedPrivateMember")
private var _LogoAgt: ImageVector? = null

/**
 * AGT logo.
 */
public val BrandLogos.LogoAgt: ImageVector
    get() {
        // On a cache hit the stored instance is returned without rebuilding, so every read after
        // the first yields the identical object.
        if (_LogoAgt != null) {
            return _LogoAgt!!
        }
        // The viewport matches the default size, so at default size one path unit equals one dp.
        _LogoAgt =
            ImageVector.Builder(
                name = "LogoAgt",
                defaultWidth = 69.0.dp,
                defaultHeight = 69.0.dp,
                viewportWidth = 69.0f,
                viewportHeight = 69.0f,
            ).apply {
                // The backdrop is emitted first so the later group paints over it. No stroke brush
                // is passed, so the miter limit only matters if a stroke is added.
                path(
                    fill = SolidColor(Color(0xFFD7D7D7)),
                    strokeLineMiter = 4.0f,
                ) {
                    // Four arcs of radius 34.131 chain from top (34.35, 0.15) to right (68.482,
                    // 34.282), then to bottom (34.35, 68.413), left (0.219, 34.282) and back to
                    // top. Together they trace a full circle centred at (34.35, 34.282), since
                    // 34.35 + 34.131 ≈ 68.482. Each lineTo to the current point adds a zero-length
                    // segment that leaves the pen in place.
                    moveTo(34.35f, 0.15f)
                    lineTo(34.35f, 0.15f)
                    arcTo(34.131f, 34.131f, 0.0f, false, true, 68.482f, 34.282f)
                    lineTo(68.482f, 34.282f)
                    arcTo(34.131f, 34.131f, 0.0f, false, true, 34.35f, 68.413f)
                    lineTo(34.35f, 68.413f)
                    arcTo(34.131f, 34.131f, 0.0f, false, true, 0.219f, 34.282f)
                    lineTo(0.219f, 34.282f)
                    arcTo(34.131f, 34.131f, 0.0f, false, true, 34.35f, 0.15f)
                    close()
                }
                // The clip starts at (13.018, 18.435) and is 42.664 wide by 31.693 tall. It
                // therefore covers x 13.018–55.682 and y 18.435–50.128, and anything the group
                // draws outside that box is hidden.
                group(
                    clipPathData =
                        PathData {
                            moveTo(13.018f, 18.435f)
                            horizontalLineToRelative(42.664f)
                            verticalLineToRelative(31.693f)
                            horizontalLineToRelative(-42.664f)
                            close()
                        },
                ) {
                    // Under EvenOdd, points enclosed by an even number of subpaths stay unfilled.
                    // That turns the three later subpaths lying inside the outline into holes
                    // where the backdrop shows through.
                    path(
                        fill = SolidColor(Color(0xFF131851)),
                        strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.EvenOdd,
                    ) {
                        moveTo(18.262f, 42.789f)
                        lineTo(13.02f, 43.468f)
                        lineTo(21.144f, 30.424f)
                        // This vertex at x 56.903, like the next one at 56.391, lies past the
                        // clip's right edge at 55.682, so that end of the figure is cut off by the
                        // group clip rather than by the path itself.
                        lineTo(56.903f, 25.75f)
                        lineTo(56.391f, 29.044f)
                        lineTo(51.972f, 29.634f)
                        curveTo(51.524f, 32.605f, 50.626f, 38.549f, 50.626f, 38.549f)
                        lineTo(45.696f, 39.183f)
                        lineTo(47.042f, 30.28f)
                        lineTo(43.036f, 30.803f)
                        verticalLineTo(30.814f)
                        curveTo(43.094f, 30.985f, 43.237f, 31.637f, 43.147f, 31.838f)
                        lineTo(39.998f, 32.25f)
                        curveTo(39.851f, 32.276f, 38.974f, 32.397f, 38.929f, 32.361f)
                        lineTo(38.929f, 32.361f)
                        curveTo(38.907f, 32.253f, 38.884f, 32.146f, 38.862f, 32.038f)
                        curveTo(38.763f, 31.728f, 38.565f, 31.456f, 38.317f, 31.292f)
                        curveTo(37.522f, 30.767f, 35.936f, 31.046f, 35.167f, 31.415f)
                        curveTo(33.868f, 32.038f, 33.115f, 33.119f, 32.73f, 34.665f)
                        curveTo(32.594f, 35.211f, 32.495f, 35.99f, 32.63f, 36.601f)
                        curveTo(32.927f, 37.942f, 33.942f, 38.719f, 35.679f, 38.371f)
                        lineTo(36.536f, 38.17f)
                        curveTo(37.693f, 37.796f, 38.472f, 37.043f, 38.918f, 35.956f)
                        curveTo(38.918f, 35.952f, 38.528f, 36.0f, 38.528f, 36.0f)
                        lineTo(36.625f, 36.234f)
                        lineTo(36.948f, 33.83f)
                        lineTo(42.991f, 33.04f)
                        lineTo(42.09f, 39.651f)
                        lineTo(40.354f, 39.873f)
                        curveTo(40.354f, 39.873f, 40.153f, 39.116f, 40.053f, 38.738f)
                        lineTo(39.619f, 39.15f)
                        curveTo(39.299f, 39.403f, 38.94f, 39.639f, 38.573f, 39.84f)
                        curveTo(36.523f, 40.96f, 32.123f, 41.734f, 29.981f, 40.174f)
                        horizontalLineTo(29.97f)
                        lineTo(30.326f, 41.209f)
                        lineTo(25.273f, 41.865f)
                        lineTo(24.784f, 40.229f)
                        lineTo(19.308f, 40.953f)
                        lineTo(18.262f, 42.789f)
                        close()
                        // The second subpath is small and lies within the outline, so the even-odd
                        // rule renders it as a hole.
                        moveTo(42.701f, 30.057f)
                        horizontalLineTo(42.723f)
                        lineTo(42.733f, 29.987f)
                        curveTo(42.789f, 29.595f, 42.845f, 29.203f, 42.901f, 28.81f)
                        horizontalLineTo(42.879f)
                        lineTo(41.633f, 29.055f)
                        lineTo(41.655f, 29.066f)
                        curveTo(41.758f, 29.154f, 41.872f, 29.233f, 41.985f, 29.313f)
                        lineTo(41.985f, 29.313f)
                        curveTo(42.273f, 29.514f, 42.562f, 29.717f, 42.701f, 30.057f)
                        close()
                        // The third subpath is another enclosed outline that becomes a hole,
                        // spanning roughly x 26.955–31.051.
                        moveTo(30.522f, 31.642f)
                        curveTo(30.569f, 31.585f, 30.615f, 31.528f, 30.661f, 31.471f)
                        lineTo(31.051f, 31.059f)
                        horizontalLineTo(31.028f)
                        lineTo(26.955f, 31.838f)
                        verticalLineTo(31.849f)
                        lineTo(28.658f, 36.568f)
                        horizontalLineTo(28.669f)
                        curveTo(28.864f, 34.773f, 29.167f, 33.647f, 29.927f, 32.439f)
                        curveTo(30.104f, 32.157f, 30.314f, 31.898f, 30.522f, 31.642f)
                        close()
                        // The last subpath is a straight-edged polygon between x 19.441 and 26.553
                        // that is also cut out as a hole.
                        moveTo(24.639f, 36.523f)
                        lineTo(24.816f, 38.682f)
                        lineTo(22.691f, 37.947f)
                        lineTo(20.354f, 39.205f)
                        horizontalLineTo(20.343f)
                        lineTo(21.033f, 37.013f)
                        lineTo(19.452f, 35.699f)
                        lineTo(19.441f, 35.677f)
                        verticalLineTo(35.666f)
                        lineTo(21.979f, 35.032f)
                        lineTo(23.303f, 32.895f)
                        lineTo(24.138f, 34.82f)
                        horizontalLineTo(26.553f)
                        lineTo(24.639f, 36.523f)
                        close()
                    }
                }
            }
                .build()
        // The non-null assertion holds because the shared variable was assigned just above.
        return _LogoAgt!!
    }
