/*
 * Supplies two icons as top-level properties, each backed by a private nullable field that its
 * getter fills on the first read and returns on later reads, so the same ImageVector instance is
 * handed out once it exists. Each icon is one path built with ImageVector.Builder. The 20dp icon
 * is a filled disc with a check cut out of it, and the 16dp icon is a ring.
 */
package com.cylara.composables.subscriptions.screens.images

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the built icon once BlueCheckmark has been read; null means it has not been built yet. The
 * suppression turns off the naming inspection for this property.
 */
@Suppress("ObjectPropertyName")
private var blueCheckmarkCache: ImageVector? = null

val BlueCheckmark: ImageVector
    get() {
        // A mutable top-level property is not smart-cast after a null check, which is why the
        // value is read with !!. A non-null field makes the read skip the builder entirely.
        if (blueCheckmarkCache != null) return blueCheckmarkCache!!

        // The viewport and the default size are both 20, so one path unit maps to one dp and every
        // coordinate below lies in 0..20.
        blueCheckmarkCache = ImageVector.Builder(
            name = "BlueCheckmark",
            defaultWidth = 20.0.dp,
            defaultHeight = 20.0.dp,
            viewportWidth = 20.0f,
            viewportHeight = 20.0f,
        ).apply {
            // Both subpaths sit in this one path, so they share a fill and the fill rule decides
            // how they combine. The leading FF of the ARGB value makes the fill fully opaque.
            // Stroke is null, so the width, cap, join and miter values draw nothing.
            path(
                fill = SolidColor(Color(0xFF3061FF)),
                stroke = null,
                fillAlpha = 1.0f,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType,
            ) {
                // This closed outline of the check has six vertices. The long arm runs from the
                // bottom point (8.61, 14.625) up to (15.608, 7.628), and the short arm comes back
                // through (5.887, 8.836) and (4.357, 10.372).
                moveTo(8.61f, 14.625f)
                lineTo(15.608f, 7.628f)
                lineTo(14.077f, 6.092f)
                lineTo(8.61f, 11.559f)
                lineTo(5.887f, 8.836f)
                lineTo(4.357f, 10.372f)
                lineTo(8.61f, 14.625f)
                close()
                // Sixteen cubic curves trace a circle of radius 10 centred at (10, 10), passing
                // bottom (10, 20), left (0, 10), top (10, 0) and right (20, 10). It winds opposite
                // to the check outline, so under the default nonzero rule the check area gets
                // winding number zero and shows through transparent. Reversing either subpath
                // would paint the check solid.
                moveTo(10.0f, 20.0f)
                curveTo(8.613f, 20.0f, 7.312f, 19.738f, 6.096f, 19.213f)
                curveTo(4.88f, 18.688f, 3.822f, 17.976f, 2.923f, 17.077f)
                curveTo(2.024f, 16.178f, 1.312f, 15.12f, 0.787f, 13.904f)
                curveTo(0.262f, 12.688f, 0.0f, 11.387f, 0.0f, 10.0f)
                curveTo(0.0f, 8.613f, 0.262f, 7.312f, 0.787f, 6.096f)
                curveTo(1.312f, 4.88f, 2.024f, 3.822f, 2.923f, 2.923f)
                curveTo(3.822f, 2.024f, 4.88f, 1.312f, 6.096f, 0.787f)
                curveTo(7.312f, 0.262f, 8.613f, 0.0f, 10.0f, 0.0f)
                curveTo(11.387f, 0.0f, 12.688f, 0.262f, 13.904f, 0.787f)
                curveTo(15.12f, 1.312f, 16.178f, 2.024f, 17.077f, 2.923f)
                curveTo(17.976f, 3.822f, 18.688f, 4.88f, 19.213f, 6.096f)
                curveTo(19.738f, 7.312f, 20.0f, 8.613f, 20.0f, 10.0f)
                curveTo(20.0f, 11.387f, 19.738f, 12.688f, 19.213f, 13.904f)
                curveTo(18.688f, 15.12f, 17.976f, 16.178f, 17.077f, 17.077f)
                curveTo(16.178f, 17.976f, 15.12f, 18.688f, 13.904f, 19.213f)
                curveTo(12.688f, 19.738f, 11.387f, 20.0f, 10.0f, 20.0f)
                close()
            }
        }.build()

        // Returns the field that was just assigned; any later read leaves at the null check above.
        return blueCheckmarkCache!!
    }

/**
 * Cache for UncheckedIndicator, using the same build-on-first-read scheme as blueCheckmarkCache.
 */
@Suppress("ObjectPropertyName")
private var uncheckedIndicatorCache: ImageVector? = null

val UncheckedIndicator: ImageVector
    get() {
        if (uncheckedIndicatorCache != null) return uncheckedIndicatorCache!!

        // A 16 by 16 viewport at 16dp, so again one path unit maps to one dp.
        uncheckedIndicatorCache = ImageVector.Builder(
            name = "UncheckedIndicator",
            defaultWidth = 16.0.dp,
            defaultHeight = 16.0.dp,
            viewportWidth = 16.0f,
            viewportHeight = 16.0f
        ).apply {
            // An opaque ARGB fill with a null stroke, set up the same way as in BlueCheckmark.
            path(
                fill = SolidColor(Color(0xFFCCCCCC)),
                stroke = null,
                fillAlpha = 1.0f,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType,
            ) {
                // The outer circle is centred at (8, 8.004) with a radius of about 7.65 (15.656
                // minus 8.004). It is drawn bottom, left, top, right, the same direction as the
                // disc in BlueCheckmark.
                moveTo(8.0f, 15.656f)
                curveTo(6.939f, 15.656f, 5.943f, 15.456f, 5.012f, 15.054f)
                curveTo(4.082f, 14.653f, 3.273f, 14.108f, 2.584f, 13.42f)
                curveTo(1.896f, 12.731f, 1.351f, 11.922f, 0.95f, 10.992f)
                curveTo(0.548f, 10.061f, 0.348f, 9.065f, 0.348f, 8.004f)
                curveTo(0.348f, 6.943f, 0.548f, 5.947f, 0.95f, 5.016f)
                curveTo(1.351f, 4.086f, 1.896f, 3.276f, 2.584f, 2.588f)
                curveTo(3.273f, 1.9f, 4.082f, 1.355f, 5.012f, 0.954f)
                curveTo(5.943f, 0.552f, 6.939f, 0.352f, 8.0f, 0.352f)
                curveTo(9.061f, 0.352f, 10.057f, 0.552f, 10.988f, 0.954f)
                curveTo(11.918f, 1.355f, 12.728f, 1.9f, 13.416f, 2.588f)
                curveTo(14.104f, 3.276f, 14.649f, 4.086f, 15.05f, 5.016f)
                curveTo(15.452f, 5.947f, 15.653f, 6.943f, 15.653f, 8.004f)
                curveTo(15.653f, 9.065f, 15.452f, 10.061f, 15.05f, 10.992f)
                curveTo(14.649f, 11.922f, 14.104f, 12.731f, 13.416f, 13.42f)
                curveTo(12.728f, 14.108f, 11.918f, 14.653f, 10.988f, 15.054f)
                curveTo(10.057f, 15.456f, 9.061f, 15.656f, 8.0f, 15.656f)
                close()
                // The inner circle has a radius of about 5.95 (13.95 minus 8.004) and is drawn
                // bottom, right, top, left, the opposite way. Nonzero filling therefore leaves its
                // interior empty, so only a band about 1.7 units wide is painted.
                moveTo(8.0f, 13.95f)
                curveTo(9.663f, 13.95f, 11.07f, 13.375f, 12.22f, 12.224f)
                curveTo(13.371f, 11.074f, 13.946f, 9.667f, 13.946f, 8.004f)
                curveTo(13.946f, 6.341f, 13.371f, 4.934f, 12.22f, 3.784f)
                curveTo(11.07f, 2.633f, 9.663f, 2.058f, 8.0f, 2.058f)
                curveTo(6.337f, 2.058f, 4.93f, 2.633f, 3.78f, 3.784f)
                curveTo(2.629f, 4.934f, 2.054f, 6.341f, 2.054f, 8.004f)
                curveTo(2.054f, 9.667f, 2.629f, 11.074f, 3.78f, 12.224f)
                curveTo(4.93f, 13.375f, 6.337f, 13.95f, 8.0f, 13.95f)
                close()
            }
        }.build()

        return uncheckedIndicatorCache!!
    }
