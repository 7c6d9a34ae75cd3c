/*
 * Builds a layered vector logo once, on the first read of an extension property, and keeps it in a
 * file-private cache for every later read. The getter checks the cache first. On a miss it runs
 * ImageVector.Builder over five filled paths in a fixed order: a gray disc as the background, a
 * dark band of several outlines near the bottom, and then three red shapes stacked in the upper
 * middle. Later paths paint over earlier ones, so the order of the path blocks decides which red
 * tone shows in each region. The built vector is stored in the cache before the getter returns it.
 */
package com.cylara.composables.logos.brands

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the built vector after the first read and is null until then. It is private to this file,
 * so only the getter below reads or writes it. Nothing shown ever resets it, so once it is set,
 * every read returns that same instance. Edits to the path data below take effect only where the
 * cache has not already been filled.
 */
private var bitmap: ImageVector? = null

/**
 * Extension properties cannot have a backing field, so this getter cannot keep its own state. That
 * is why the cache lives in the separate top-level var above. The getter is the only entry point:
 * it either returns the cached vector or builds it and caches it.
 */
val BrandLogos.LogoTelemundo: ImageVector
get() {
    // The mutable top-level var is copied into a local val because the compiler will not
    // smart-cast a var like this to non-null. Reading it once also means the null check and the
    // return both use the same value.
    val cached = bitmap
    // This is the cache hit. On the first read the value is still null, so control falls through
    // to build the vector.
    if (cached != null) return cached

    // The viewport matches the default size of 70 by 69, so at default size one path unit is one
    // dp. For example, the disc's right edge at x 69.014 lands at 69.014 dp. At any other size,
    // every coordinate scales by the same factor per axis. After the apply block, build() makes
    // the vector, and also stores it in the cache while passing the same object on, so the first
    // caller gets exactly the instance that later callers receive.
    return ImageVector.Builder(
        name = "LogoTelemundo",
        defaultWidth = 70.dp,
        defaultHeight = 69.dp,
        viewportWidth = 70f,
        viewportHeight = 69f
    ).apply {
        // This path draws the background disc with center (34.883, 34.815) and radius 34.131. The
        // four arc endpoints are its extreme points: top y 0.684 = 34.815 − 34.131, right x 69.014
        // = 34.883 + 34.131, bottom y 68.946 = 34.815 + 34.131, and left x 0.751. isMoreThanHalf =
        // false picks the short arc each time, so each arc is a quarter circle. isPositiveArc =
        // true makes all four turn the same way, going top, right, bottom, left. Each lineTo
        // between arcs targets the point already reached, so it adds a zero-length segment and
        // leaves the shape unchanged.
        path(fill = SolidColor(Color(0xFFD7D7D7)), stroke = null) {
            // M 34.883 0.684
            moveTo(34.883f, 0.684f)

            // L 34.883 0.684
            lineTo(34.883f, 0.684f)

            // A 34.131 34.131 0 0 1 69.014 34.815
            arcTo(
                horizontalEllipseRadius = 34.131f,
                verticalEllipseRadius = 34.131f,
                theta = 0f,
                isMoreThanHalf = false,
                isPositiveArc = true,
                x1 = 69.014f,
                y1 = 34.815f
            )

            // L 69.014 34.815
            lineTo(69.014f, 34.815f)

            // A 34.131 34.131 0 0 1 34.883 68.946
            arcTo(
                horizontalEllipseRadius = 34.131f,
                verticalEllipseRadius = 34.131f,
                theta = 0f,
                isMoreThanHalf = false,
                isPositiveArc = true,
                x1 = 34.883f,
                y1 = 68.946f
            )

            // L 34.883 68.946
            lineTo(34.883f, 68.946f)

            // A 34.131 34.131 0 0 1 0.751 34.815
            arcTo(
                horizontalEllipseRadius = 34.131f,
                verticalEllipseRadius = 34.131f,
                theta = 0f,
                isMoreThanHalf = false,
                isPositiveArc = true,
                x1 = 0.751f,
                y1 = 34.815f
            )

            // L 0.751 34.815
            lineTo(0.751f, 34.815f)

            // A 34.131 34.131 0 0 1 34.883 0.684
            arcTo(
                horizontalEllipseRadius = 34.131f,
                verticalEllipseRadius = 34.131f,
                theta = 0f,
                isMoreThanHalf = false,
                isPositiveArc = true,
                x1 = 34.883f,
                y1 = 0.684f
            )

            // Z
            close()
        }
        // This path holds several closed subpaths under one fill, all between y 46.44 and 51.26
        // and x 15.379 and 55.116, below the red shapes. No fill type is passed, so the builder's
        // default non-zero rule applies. A contour cuts a hole only when it is wound opposite to
        // the contour around it. The outline starting at (50.138, 48.762) runs down its right
        // side, left along the bottom, up, and right along the top. The inner outline starting at
        // (49.174, 48.775) runs up, left, down, and right, the reverse direction. The same holds
        // for the pair at 55.116 and 54.146. Reversing an inner outline would fill its hole.
        path(fill = SolidColor(Color(0xFF1B303F)), stroke = null) {
            // M 16.839 47.302
            moveTo(16.839f, 47.302f)

            // H 15.4
            horizontalLineTo(15.4f)

            // V 47.295
            verticalLineTo(47.295f)

            // C 15.391 47.240 15.385 47.194 15.383 47.157
            curveTo(15.391f, 47.240f, 15.385f, 47.194f, 15.383f, 47.157f)

            // C 15.380 47.121 15.379 47.077 15.379 47.027
            curveTo(15.380f, 47.121f, 15.379f, 47.077f, 15.379f, 47.027f)

            // C 15.379 46.903 15.424 46.789 15.514 46.686
            curveTo(15.379f, 46.903f, 15.424f, 46.789f, 15.514f, 46.686f)

            // C 15.603 46.583 15.753 46.531 15.965 46.531
            curveTo(15.603f, 46.583f, 15.753f, 46.531f, 15.965f, 46.531f)

            // H 19.201
            horizontalLineTo(19.201f)

            // C 19.214 46.627 19.221 46.726 19.221 46.827
            curveTo(19.214f, 46.627f, 19.221f, 46.726f, 19.221f, 46.827f)

            // C 19.221 46.946 19.180 47.055 19.097 47.154
            curveTo(19.221f, 46.946f, 19.180f, 47.055f, 19.097f, 47.154f)

            // C 19.015 47.253 18.868 47.302 18.656 47.302
            curveTo(19.015f, 47.253f, 18.868f, 47.302f, 18.656f, 47.302f)

            // H 17.789
            horizontalLineTo(17.789f)

            // V 51.144
            verticalLineTo(51.144f)

            // H 16.839
            horizontalLineTo(16.839f)

            // V 47.302
            verticalLineTo(47.302f)

            // Z
            close()

            // M 22.454 50.414
            moveTo(22.454f, 50.414f)

            // C 22.674 50.414 22.825 50.465 22.905 50.565
            curveTo(22.674f, 50.414f, 22.825f, 50.465f, 22.905f, 50.565f)

            // C 22.985 50.666 23.026 50.779 23.026 50.903
            curveTo(22.985f, 50.666f, 23.026f, 50.779f, 23.026f, 50.903f)

            // C 23.026 50.953 23.024 50.996 23.022 51.030
            curveTo(23.026f, 50.953f, 23.024f, 50.996f, 23.022f, 51.030f)

            // C 23.020 51.065 23.016 51.103 23.012 51.144
            curveTo(23.020f, 51.065f, 23.016f, 51.103f, 23.012f, 51.144f)

            // H 20.031
            horizontalLineTo(20.031f)

            // V 46.531
            verticalLineTo(46.531f)

            // H 22.902
            horizontalLineTo(22.902f)

            // C 22.911 46.582 22.917 46.624 22.919 46.658
            curveTo(22.911f, 46.582f, 22.917f, 46.624f, 22.919f, 46.658f)

            // C 22.921 46.693 22.923 46.735 22.923 46.786
            curveTo(22.921f, 46.693f, 22.923f, 46.735f, 22.923f, 46.786f)

            // C 22.923 46.946 22.881 47.067 22.799 47.147
            curveTo(22.923f, 46.946f, 22.881f, 47.067f, 22.799f, 47.147f)

            // C 22.716 47.227 22.562 47.268 22.337 47.268
            curveTo(22.716f, 47.227f, 22.562f, 47.268f, 22.337f, 47.268f)

            // H 20.981
            horizontalLineTo(20.981f)

            // V 48.404
            verticalLineTo(48.404f)

            // H 22.441
            horizontalLineTo(22.441f)

            // V 49.140
            verticalLineTo(49.140f)

            // H 20.981
            horizontalLineTo(20.981f)

            // V 50.414
            verticalLineTo(50.414f)

            // H 22.454
            horizontalLineTo(22.454f)

            // Z
            close()

            // M 24.853 50.380
            moveTo(24.853f, 50.380f)

            // H 26.196
            horizontalLineTo(26.196f)

            // C 26.306 50.380 26.398 50.393 26.471 50.421
            curveTo(26.306f, 50.380f, 26.398f, 50.393f, 26.471f, 50.421f)

            // C 26.545 50.449 26.602 50.485 26.643 50.531
            curveTo(26.545f, 50.449f, 26.602f, 50.485f, 26.643f, 50.531f)

            // C 26.684 50.577 26.713 50.630 26.729 50.690
            curveTo(26.684f, 50.577f, 26.713f, 50.630f, 26.729f, 50.690f)

            // C 26.745 50.749 26.753 50.809 26.753 50.869
            curveTo(26.745f, 50.749f, 26.753f, 50.809f, 26.753f, 50.869f)

            // C 26.753 50.915 26.752 50.970 26.750 51.034
            curveTo(26.753f, 50.915f, 26.752f, 50.970f, 26.750f, 51.034f)

            // C 26.747 51.099 26.744 51.135 26.740 51.144
            curveTo(26.747f, 51.099f, 26.744f, 51.135f, 26.740f, 51.144f)

            // H 23.903
            horizontalLineTo(23.903f)

            // V 46.538
            verticalLineTo(46.538f)

            // C 23.967 46.529 24.030 46.521 24.092 46.514
            curveTo(23.967f, 46.529f, 24.030f, 46.521f, 24.092f, 46.514f)

            // C 24.154 46.507 24.201 46.504 24.233 46.504
            curveTo(24.154f, 46.507f, 24.201f, 46.504f, 24.233f, 46.504f)

            // C 24.302 46.504 24.372 46.511 24.443 46.525
            curveTo(24.302f, 46.504f, 24.372f, 46.511f, 24.443f, 46.525f)

            // C 24.515 46.538 24.581 46.565 24.643 46.604
            curveTo(24.515f, 46.538f, 24.581f, 46.565f, 24.643f, 46.604f)

            // C 24.705 46.643 24.756 46.697 24.795 46.766
            curveTo(24.705f, 46.643f, 24.756f, 46.697f, 24.795f, 46.766f)

            // C 24.834 46.835 24.853 46.927 24.853 47.042
            curveTo(24.834f, 46.835f, 24.853f, 46.927f, 24.853f, 47.042f)

            // V 50.380
            verticalLineTo(50.380f)

            // Z
            close()

            // M 30.036 50.414
            moveTo(30.036f, 50.414f)

            // C 30.257 50.414 30.407 50.465 30.487 50.565
            curveTo(30.257f, 50.414f, 30.407f, 50.465f, 30.487f, 50.565f)

            // C 30.567 50.666 30.608 50.779 30.608 50.903
            curveTo(30.567f, 50.666f, 30.608f, 50.779f, 30.608f, 50.903f)

            // C 30.608 50.953 30.606 50.996 30.604 51.030
            curveTo(30.608f, 50.953f, 30.606f, 50.996f, 30.604f, 51.030f)

            // C 30.602 51.065 30.598 51.103 30.594 51.144
            curveTo(30.602f, 51.065f, 30.598f, 51.103f, 30.594f, 51.144f)

            // H 27.613
            horizontalLineTo(27.613f)

            // V 46.531
            verticalLineTo(46.531f)

            // H 30.484
            horizontalLineTo(30.484f)

            // C 30.493 46.582 30.499 46.624 30.501 46.658
            curveTo(30.493f, 46.582f, 30.499f, 46.624f, 30.501f, 46.658f)

            // C 30.503 46.693 30.504 46.735 30.504 46.786
            curveTo(30.503f, 46.693f, 30.504f, 46.735f, 30.504f, 46.786f)

            // C 30.504 46.946 30.463 47.067 30.381 47.147
            curveTo(30.504f, 46.946f, 30.463f, 47.067f, 30.381f, 47.147f)

            // C 30.298 47.227 30.144 47.268 29.919 47.268
            curveTo(30.298f, 47.227f, 30.144f, 47.268f, 29.919f, 47.268f)

            // H 28.563
            horizontalLineTo(28.563f)

            // V 48.404
            verticalLineTo(48.404f)

            // H 30.023
            horizontalLineTo(30.023f)

            // V 49.140
            verticalLineTo(49.140f)

            // H 28.563
            horizontalLineTo(28.563f)

            // V 50.414
            verticalLineTo(50.414f)

            // H 30.036
            horizontalLineTo(30.036f)

            // Z
            close()

            // M 40.817 49.285
            moveTo(40.817f, 49.285f)

            // C 40.817 49.376 40.814 49.468 40.810 49.560
            curveTo(40.817f, 49.376f, 40.814f, 49.468f, 40.810f, 49.560f)

            // C 40.805 49.652 40.798 49.746 40.789 49.842
            curveTo(40.805f, 49.652f, 40.798f, 49.746f, 40.789f, 49.842f)

            // C 40.770 50.035 40.723 50.218 40.648 50.390
            curveTo(40.770f, 50.035f, 40.723f, 50.218f, 40.648f, 50.390f)

            // C 40.572 50.562 40.462 50.711 40.317 50.837
            curveTo(40.572f, 50.562f, 40.462f, 50.711f, 40.317f, 50.837f)

            // C 40.173 50.964 39.993 51.063 39.777 51.137
            curveTo(40.173f, 50.964f, 39.993f, 51.063f, 39.777f, 51.137f)

            // C 39.561 51.210 39.306 51.247 39.013 51.247
            curveTo(39.561f, 51.210f, 39.306f, 51.247f, 39.013f, 51.247f)

            // C 38.714 51.247 38.462 51.215 38.255 51.151
            curveTo(38.714f, 51.247f, 38.462f, 51.215f, 38.255f, 51.151f)

            // C 38.048 51.086 37.876 50.993 37.739 50.872
            curveTo(38.048f, 51.086f, 37.876f, 50.993f, 37.739f, 50.872f)

            // C 37.601 50.750 37.495 50.601 37.422 50.424
            curveTo(37.601f, 50.750f, 37.495f, 50.601f, 37.422f, 50.424f)

            // C 37.349 50.248 37.298 50.044 37.270 49.815
            curveTo(37.349f, 50.248f, 37.298f, 50.044f, 37.270f, 49.815f)

            // C 37.261 49.732 37.255 49.647 37.250 49.560
            curveTo(37.261f, 49.732f, 37.255f, 49.647f, 37.250f, 49.560f)

            // C 37.245 49.473 37.243 49.381 37.243 49.285
            curveTo(37.245f, 49.473f, 37.243f, 49.381f, 37.243f, 49.285f)

            // V 46.538
            verticalLineTo(46.538f)

            // C 37.307 46.528 37.370 46.521 37.432 46.514
            curveTo(37.307f, 46.528f, 37.370f, 46.521f, 37.432f, 46.514f)

            // C 37.494 46.507 37.541 46.503 37.573 46.503
            curveTo(37.494f, 46.507f, 37.541f, 46.503f, 37.573f, 46.503f)

            // C 37.642 46.503 37.712 46.510 37.783 46.524
            curveTo(37.642f, 46.503f, 37.712f, 46.510f, 37.783f, 46.524f)

            // C 37.854 46.538 37.919 46.564 37.979 46.603
            curveTo(37.854f, 46.538f, 37.919f, 46.564f, 37.979f, 46.603f)

            // C 38.039 46.642 38.088 46.696 38.127 46.765
            curveTo(38.039f, 46.642f, 38.088f, 46.696f, 38.127f, 46.765f)

            // C 38.166 46.834 38.186 46.926 38.186 47.041
            curveTo(38.166f, 46.834f, 38.186f, 46.926f, 38.186f, 47.041f)

            // V 49.347
            verticalLineTo(49.347f)

            // C 38.186 49.513 38.196 49.662 38.217 49.795
            curveTo(38.186f, 49.513f, 38.196f, 49.662f, 38.217f, 49.795f)

            // C 38.237 49.928 38.278 50.041 38.340 50.136
            curveTo(38.237f, 49.928f, 38.278f, 50.041f, 38.340f, 50.136f)

            // C 38.402 50.230 38.488 50.303 38.599 50.356
            curveTo(38.402f, 50.230f, 38.488f, 50.303f, 38.599f, 50.356f)

            // C 38.709 50.408 38.854 50.435 39.032 50.435
            curveTo(38.709f, 50.408f, 38.854f, 50.435f, 39.032f, 50.435f)

            // C 39.345 50.435 39.563 50.345 39.686 50.163
            curveTo(39.345f, 50.435f, 39.563f, 50.345f, 39.686f, 50.163f)

            // C 39.810 49.982 39.872 49.729 39.872 49.402
            curveTo(39.810f, 49.982f, 39.872f, 49.729f, 39.872f, 49.402f)

            // V 46.538
            verticalLineTo(46.538f)

            // C 39.937 46.529 40.000 46.521 40.062 46.514
            curveTo(39.937f, 46.529f, 40.000f, 46.521f, 40.062f, 46.514f)

            // C 40.124 46.507 40.171 46.504 40.203 46.504
            curveTo(40.124f, 46.507f, 40.171f, 46.504f, 40.203f, 46.504f)

            // C 40.272 46.504 40.341 46.511 40.413 46.525
            curveTo(40.272f, 46.504f, 40.341f, 46.511f, 40.413f, 46.525f)

            // C 40.484 46.538 40.549 46.565 40.609 46.604
            curveTo(40.484f, 46.538f, 40.549f, 46.565f, 40.609f, 46.604f)

            // C 40.669 46.643 40.718 46.697 40.757 46.766
            curveTo(40.669f, 46.643f, 40.718f, 46.697f, 40.757f, 46.766f)

            // C 40.796 46.834 40.815 46.926 40.815 47.041
            curveTo(40.796f, 46.834f, 40.815f, 46.926f, 40.815f, 47.041f)

            // V 49.285
            verticalLineTo(49.285f)

            // H 40.817
            horizontalLineTo(40.817f)

            // Z
            close()

            // M 45.471 51.144
            moveTo(45.471f, 51.144f)

            // H 44.673
            horizontalLineTo(44.673f)

            // L 42.710 48.114
            lineTo(42.710f, 48.114f)

            // V 51.144
            verticalLineTo(51.144f)

            // H 41.809
            horizontalLineTo(41.809f)

            // V 46.545
            verticalLineTo(46.545f)

            // C 41.854 46.535 41.916 46.527 41.994 46.517
            curveTo(41.854f, 46.535f, 41.916f, 46.527f, 41.994f, 46.517f)

            // C 42.072 46.508 42.151 46.504 42.228 46.504
            curveTo(42.072f, 46.508f, 42.151f, 46.504f, 42.228f, 46.504f)

            // C 42.375 46.504 42.490 46.529 42.573 46.579
            curveTo(42.375f, 46.504f, 42.490f, 46.529f, 42.573f, 46.579f)

            // C 42.655 46.630 42.729 46.708 42.793 46.814
            curveTo(42.655f, 46.630f, 42.729f, 46.708f, 42.793f, 46.814f)

            // L 44.569 49.712
            lineTo(44.569f, 49.712f)

            // V 46.538
            verticalLineTo(46.538f)

            // C 44.633 46.529 44.693 46.521 44.748 46.514
            curveTo(44.633f, 46.529f, 44.693f, 46.521f, 44.748f, 46.514f)

            // C 44.803 46.507 44.847 46.504 44.879 46.504
            curveTo(44.803f, 46.507f, 44.847f, 46.504f, 44.879f, 46.504f)

            // C 44.948 46.504 45.017 46.511 45.086 46.525
            curveTo(44.948f, 46.504f, 45.017f, 46.511f, 45.086f, 46.525f)

            // C 45.155 46.538 45.218 46.565 45.275 46.604
            curveTo(45.155f, 46.538f, 45.218f, 46.565f, 45.275f, 46.604f)

            // C 45.333 46.643 45.380 46.697 45.416 46.766
            curveTo(45.333f, 46.643f, 45.380f, 46.697f, 45.416f, 46.766f)

            // C 45.453 46.834 45.471 46.926 45.471 47.041
            curveTo(45.453f, 46.834f, 45.471f, 46.926f, 45.471f, 47.041f)

            // V 51.144
            verticalLineTo(51.144f)

            // Z
            close()

            // M 50.138 48.762
            moveTo(50.138f, 48.762f)

            // C 50.138 49.088 50.094 49.395 50.007 49.684
            curveTo(50.138f, 49.088f, 50.094f, 49.395f, 50.007f, 49.684f)

            // C 49.919 49.974 49.786 50.226 49.607 50.442
            curveTo(49.919f, 49.974f, 49.786f, 50.226f, 49.607f, 50.442f)

            // C 49.428 50.658 49.200 50.829 48.922 50.955
            curveTo(49.428f, 50.658f, 49.200f, 50.829f, 48.922f, 50.955f)

            // C 48.645 51.081 48.317 51.144 47.941 51.144
            curveTo(48.645f, 51.081f, 48.317f, 51.144f, 47.941f, 51.144f)

            // H 46.474
            horizontalLineTo(46.474f)

            // V 46.572
            verticalLineTo(46.572f)

            // C 46.768 46.535 47.020 46.513 47.228 46.503
            curveTo(46.768f, 46.535f, 47.020f, 46.513f, 47.228f, 46.503f)

            // C 47.437 46.494 47.618 46.490 47.769 46.490
            curveTo(47.437f, 46.494f, 47.618f, 46.490f, 47.769f, 46.490f)

            // C 48.228 46.490 48.609 46.551 48.912 46.672
            curveTo(48.228f, 46.490f, 48.609f, 46.551f, 48.912f, 46.672f)

            // C 49.215 46.794 49.457 46.958 49.638 47.164
            curveTo(49.215f, 46.794f, 49.457f, 46.958f, 49.638f, 47.164f)

            // C 49.819 47.371 49.948 47.612 50.023 47.887
            curveTo(49.819f, 47.371f, 49.948f, 47.612f, 50.023f, 47.887f)

            // C 50.100 48.163 50.138 48.454 50.138 48.762
            curveTo(50.100f, 48.163f, 50.138f, 48.454f, 50.138f, 48.762f)

            // Z
            close()

            // M 49.174 48.775
            moveTo(49.174f, 48.775f)

            // C 49.174 48.560 49.153 48.358 49.112 48.170
            curveTo(49.174f, 48.560f, 49.153f, 48.358f, 49.112f, 48.170f)

            // C 49.070 47.981 48.999 47.817 48.898 47.677
            curveTo(49.070f, 47.981f, 48.999f, 47.817f, 48.898f, 47.677f)

            // C 48.798 47.537 48.661 47.427 48.489 47.347
            curveTo(48.798f, 47.537f, 48.661f, 47.427f, 48.489f, 47.347f)

            // C 48.317 47.267 48.100 47.226 47.838 47.226
            curveTo(48.317f, 47.267f, 48.100f, 47.226f, 47.838f, 47.226f)

            // C 47.705 47.226 47.567 47.233 47.425 47.247
            curveTo(47.705f, 47.226f, 47.567f, 47.233f, 47.425f, 47.247f)

            // V 50.421
            verticalLineTo(50.421f)

            // H 47.804
            horizontalLineTo(47.804f)

            // C 48.075 50.421 48.298 50.381 48.475 50.301
            curveTo(48.075f, 50.421f, 48.298f, 50.381f, 48.475f, 50.301f)

            // C 48.651 50.221 48.792 50.108 48.895 49.963
            curveTo(48.651f, 50.221f, 48.792f, 50.108f, 48.895f, 49.963f)

            // C 48.998 49.819 49.070 49.645 49.112 49.444
            curveTo(48.998f, 49.819f, 49.070f, 49.645f, 49.112f, 49.444f)

            // C 49.153 49.241 49.174 49.019 49.174 48.775
            curveTo(49.153f, 49.241f, 49.174f, 49.019f, 49.174f, 48.775f)

            // Z
            close()

            // M 55.116 48.824
            moveTo(55.116f, 48.824f)

            // C 55.116 49.154 55.077 49.467 54.999 49.764
            curveTo(55.116f, 49.154f, 55.077f, 49.467f, 54.999f, 49.764f)

            // C 54.921 50.060 54.797 50.319 54.627 50.542
            curveTo(54.921f, 50.060f, 54.797f, 50.319f, 54.627f, 50.542f)

            // C 54.457 50.764 54.239 50.940 53.973 51.069
            curveTo(54.457f, 50.764f, 54.239f, 50.940f, 53.973f, 51.069f)

            // C 53.707 51.197 53.386 51.261 53.009 51.261
            curveTo(53.707f, 51.197f, 53.386f, 51.261f, 53.009f, 51.261f)

            // C 52.637 51.261 52.321 51.196 52.059 51.065
            curveTo(52.637f, 51.261f, 52.321f, 51.196f, 52.059f, 51.065f)

            // C 51.797 50.934 51.584 50.757 51.419 50.535
            curveTo(51.797f, 50.934f, 51.584f, 50.757f, 51.419f, 50.535f)

            // C 51.254 50.312 51.133 50.054 51.057 49.760
            curveTo(51.254f, 50.312f, 51.133f, 50.054f, 51.057f, 49.760f)

            // C 50.981 49.466 50.944 49.157 50.944 48.831
            curveTo(50.981f, 49.466f, 50.944f, 49.157f, 50.944f, 48.831f)

            // C 50.944 48.509 50.985 48.204 51.068 47.915
            curveTo(50.944f, 48.509f, 50.985f, 48.204f, 51.068f, 47.915f)

            // C 51.150 47.626 51.278 47.372 51.453 47.154
            curveTo(51.150f, 47.626f, 51.278f, 47.372f, 51.453f, 47.154f)

            // C 51.627 46.936 51.848 46.763 52.114 46.634
            curveTo(51.627f, 46.936f, 51.848f, 46.763f, 52.114f, 46.634f)

            // C 52.380 46.506 52.697 46.441 53.064 46.441
            curveTo(52.380f, 46.506f, 52.697f, 46.441f, 53.064f, 46.441f)

            // C 53.427 46.441 53.738 46.503 53.997 46.627
            curveTo(53.427f, 46.441f, 53.738f, 46.503f, 53.997f, 46.627f)

            // C 54.257 46.751 54.469 46.920 54.634 47.133
            curveTo(54.257f, 46.751f, 54.469f, 46.920f, 54.634f, 47.133f)

            // C 54.799 47.347 54.921 47.598 54.999 47.887
            curveTo(54.799f, 47.347f, 54.921f, 47.598f, 54.999f, 47.887f)

            // C 55.077 48.176 55.116 48.488 55.116 48.824
            curveTo(55.077f, 48.176f, 55.116f, 48.488f, 55.116f, 48.824f)

            // Z
            close()

            // M 54.146 48.830
            moveTo(54.146f, 48.830f)

            // C 54.146 48.610 54.127 48.401 54.091 48.204
            curveTo(54.146f, 48.610f, 54.127f, 48.401f, 54.091f, 48.204f)

            // C 54.054 48.007 53.992 47.833 53.905 47.684
            curveTo(54.054f, 48.007f, 53.992f, 47.833f, 53.905f, 47.684f)

            // C 53.817 47.535 53.705 47.417 53.567 47.329
            curveTo(53.817f, 47.535f, 53.705f, 47.417f, 53.567f, 47.329f)

            // C 53.430 47.242 53.260 47.199 53.058 47.199
            curveTo(53.430f, 47.242f, 53.260f, 47.199f, 53.058f, 47.199f)

            // C 52.847 47.199 52.669 47.242 52.524 47.329
            curveTo(52.847f, 47.199f, 52.669f, 47.242f, 52.524f, 47.329f)

            // C 52.380 47.417 52.263 47.535 52.173 47.684
            curveTo(52.380f, 47.417f, 52.263f, 47.535f, 52.173f, 47.684f)

            // C 52.083 47.833 52.019 48.007 51.980 48.204
            curveTo(52.083f, 47.833f, 52.019f, 48.007f, 51.980f, 48.204f)

            // C 51.942 48.401 51.922 48.610 51.922 48.830
            curveTo(51.942f, 48.401f, 51.922f, 48.610f, 51.922f, 48.830f)

            // C 51.922 49.051 51.942 49.262 51.980 49.464
            curveTo(51.922f, 49.051f, 51.942f, 49.262f, 51.980f, 49.464f)

            // C 52.019 49.666 52.083 49.845 52.170 50.001
            curveTo(52.019f, 49.666f, 52.083f, 49.845f, 52.170f, 50.001f)

            // C 52.257 50.157 52.372 50.281 52.514 50.373
            curveTo(52.257f, 50.157f, 52.372f, 50.281f, 52.514f, 50.373f)

            // C 52.656 50.464 52.830 50.510 53.037 50.510
            curveTo(52.656f, 50.464f, 52.830f, 50.510f, 53.037f, 50.510f)

            // C 53.244 50.510 53.418 50.465 53.560 50.373
            curveTo(53.244f, 50.510f, 53.418f, 50.465f, 53.560f, 50.373f)

            // C 53.702 50.281 53.816 50.157 53.901 50.001
            curveTo(53.702f, 50.281f, 53.816f, 50.157f, 53.901f, 50.001f)

            // C 53.986 49.845 54.048 49.666 54.087 49.464
            curveTo(53.986f, 49.845f, 54.048f, 49.666f, 54.087f, 49.464f)

            // C 54.126 49.262 54.146 49.051 54.146 48.830
            curveTo(54.126f, 49.262f, 54.146f, 49.051f, 54.146f, 48.830f)

            // Z
            close()

            // M 35.999 46.551
            moveTo(35.999f, 46.551f)

            // C 35.897 46.538 35.791 46.531 35.681 46.531
            curveTo(35.897f, 46.538f, 35.791f, 46.531f, 35.681f, 46.531f)

            // C 35.508 46.531 35.374 46.566 35.280 46.637
            curveTo(35.508f, 46.531f, 35.374f, 46.566f, 35.280f, 46.637f)

            // C 35.186 46.708 35.110 46.800 35.053 46.914
            curveTo(35.186f, 46.708f, 35.110f, 46.800f, 35.053f, 46.914f)

            // L 33.860 49.363
            lineTo(33.860f, 49.363f)

            // L 32.666 46.914
            lineTo(32.666f, 46.914f)

            // C 32.609 46.800 32.533 46.708 32.439 46.637
            curveTo(32.609f, 46.800f, 32.533f, 46.708f, 32.439f, 46.637f)

            // C 32.344 46.566 32.211 46.531 32.038 46.531
            curveTo(32.344f, 46.566f, 32.211f, 46.531f, 32.038f, 46.531f)

            // C 31.928 46.531 31.822 46.538 31.720 46.551
            curveTo(31.928f, 46.531f, 31.822f, 46.538f, 31.720f, 46.551f)

            // C 31.646 46.560 31.547 46.587 31.467 46.611
            curveTo(31.646f, 46.560f, 31.547f, 46.587f, 31.467f, 46.611f)

            // V 51.144
            verticalLineTo(51.144f)

            // H 32.359
            horizontalLineTo(32.359f)

            // V 51.143
            verticalLineTo(51.143f)

            // H 32.360
            horizontalLineTo(32.360f)

            // L 32.360 48.127
            lineTo(32.360f, 48.127f)

            // L 33.397 50.185
            lineTo(33.397f, 50.185f)

            // H 34.323
            horizontalLineTo(34.323f)

            // L 35.359 48.127
            lineTo(35.359f, 48.127f)

            // L 35.360 51.143
            lineTo(35.360f, 51.143f)

            // H 35.361
            horizontalLineTo(35.361f)

            // V 51.144
            verticalLineTo(51.144f)

            // H 36.252
            horizontalLineTo(36.252f)

            // V 46.611
            verticalLineTo(46.611f)

            // C 36.172 46.587 36.072 46.560 35.999 46.551
            curveTo(36.172f, 46.587f, 36.072f, 46.560f, 35.999f, 46.551f)

            // Z
            close()
        }
        // This is the base red shape, which the two later paths partly cover. A band spans x 22.84
        // to 47.645 and y 17.75 to 27.416, with corners rounded by short curves about 0.307 units
        // across (22.840 to 23.147). Its top edge dips through two mirrored curves to a point at
        // (35.243, 20.607). A column spans x 30.282 to 40.204, centered at (30.282 + 40.204) / 2 =
        // 35.243, and runs down to y 43.232. Its bottom rises in two curves to meet at (35.243,
        // 41.174). The later paths reuse these two tip points, so moving them here alone would
        // leave slivers of this color showing.
        path(fill = SolidColor(Color(0xFFE40134)), stroke = null) {
            // M 47.338 17.750
            moveTo(47.338f, 17.750f)

            // H 43.422
            horizontalLineTo(43.422f)

            // C 40.330 17.750 37.487 18.819 35.243 20.607
            curveTo(40.330f, 17.750f, 37.487f, 18.819f, 35.243f, 20.607f)

            // C 32.998 18.819 30.156 17.750 27.063 17.750
            curveTo(32.998f, 18.819f, 30.156f, 17.750f, 27.063f, 17.750f)

            // H 23.147
            horizontalLineTo(23.147f)

            // C 22.978 17.750 22.840 17.887 22.840 18.057
            curveTo(22.978f, 17.750f, 22.840f, 17.887f, 22.840f, 18.057f)

            // V 27.109
            verticalLineTo(27.109f)

            // C 22.840 27.278 22.977 27.416 23.147 27.416
            curveTo(22.840f, 27.278f, 22.977f, 27.416f, 23.147f, 27.416f)

            // H 30.282
            horizontalLineTo(30.282f)

            // V 43.232
            verticalLineTo(43.232f)

            // C 30.282 43.437 30.478 43.583 30.674 43.528
            curveTo(30.282f, 43.437f, 30.478f, 43.583f, 30.674f, 43.528f)

            // C 32.360 43.047 33.907 42.238 35.243 41.174
            curveTo(32.360f, 43.047f, 33.907f, 42.238f, 35.243f, 41.174f)

            // C 36.578 42.238 38.126 43.047 39.811 43.528
            curveTo(36.578f, 42.238f, 38.126f, 43.047f, 39.811f, 43.528f)

            // C 40.008 43.583 40.204 43.437 40.204 43.232
            curveTo(40.008f, 43.583f, 40.204f, 43.437f, 40.204f, 43.232f)

            // V 27.416
            verticalLineTo(27.416f)

            // H 47.339
            horizontalLineTo(47.339f)

            // C 47.508 27.416 47.645 27.278 47.645 27.109
            curveTo(47.508f, 27.416f, 47.645f, 27.278f, 47.645f, 27.109f)

            // V 18.057
            verticalLineTo(18.057f)

            // C 47.645 17.887 47.508 17.750 47.338 17.750
            curveTo(47.645f, 17.887f, 47.508f, 17.750f, 47.338f, 17.750f)

            // Z
            close()
        }
        // This darker red is drawn after the base red and covers its left portion. It has two
        // subpaths that meet at (30.282, 30.891). The upper one follows the base shape's band
        // edges and rounded corners on the left, up to the top tip (35.242, 20.607). It then
        // returns by a curve to the start point, and that curve is the left edge of the lens in
        // the next path. The lower one runs down the column's left edge to 43.232, curves to the
        // bottom tip (35.243, 41.174), and climbs back. The band to the right of x 40.204 stays
        // base red. Coordinates repeat the base path's to within 0.001, so the edges line up.
        path(fill = SolidColor(Color(0xFF9D0D21)), stroke = null) {
            // M 30.282 30.891
            moveTo(30.282f, 30.891f)

            // V 27.416
            verticalLineTo(27.416f)

            // H 23.147
            horizontalLineTo(23.147f)

            // C 22.978 27.416 22.840 27.278 22.840 27.109
            curveTo(22.978f, 27.416f, 22.840f, 27.278f, 22.840f, 27.109f)

            // V 18.057
            verticalLineTo(18.057f)

            // C 22.840 17.887 22.977 17.750 23.147 17.750
            curveTo(22.840f, 17.887f, 22.977f, 17.750f, 23.147f, 17.750f)

            // H 27.063
            horizontalLineTo(27.063f)

            // C 30.155 17.750 32.998 18.819 35.242 20.607
            curveTo(30.155f, 17.750f, 32.998f, 18.819f, 35.242f, 20.607f)

            // C 32.220 23.014 30.282 26.726 30.282 30.891
            curveTo(32.220f, 23.014f, 30.282f, 26.726f, 30.282f, 30.891f)

            // Z
            close()

            // M 30.282 30.891
            moveTo(30.282f, 30.891f)

            // V 43.232
            verticalLineTo(43.232f)

            // C 30.282 43.437 30.478 43.583 30.674 43.528
            curveTo(30.282f, 43.437f, 30.478f, 43.583f, 30.674f, 43.528f)

            // C 32.360 43.047 33.907 42.238 35.243 41.174
            curveTo(32.360f, 43.047f, 33.907f, 42.238f, 35.243f, 41.174f)

            // C 32.220 38.767 30.282 35.055 30.282 30.891
            curveTo(32.220f, 38.767f, 30.282f, 35.055f, 30.282f, 30.891f)

            // Z
            close()
        }
        // This lens is drawn last, on top of both red paths. Its tips are (35.244, 20.607) and
        // (35.244, 41.175), and it is widest at y 30.891, at x 30.283 and x 40.204. Each side is
        // about 4.96 units from the center x 35.244, so the lens is symmetric. Its left half
        // repeats the darker path's curve points shifted by 0.001, so the two edges sit together.
        // Its right half mirrors them about x 35.244: for example, control x 32.221 is 3.023 left
        // of the center and maps to 38.266, which is 3.022 right of it.
        path(fill = SolidColor(Color(0xFFC1092B)), stroke = null) {
            // M 35.244 41.175
            moveTo(35.244f, 41.175f)

            // C 32.221 38.768 30.283 35.056 30.283 30.891
            curveTo(32.221f, 38.768f, 30.283f, 35.056f, 30.283f, 30.891f)

            // C 30.283 26.726 32.221 23.015 35.244 20.607
            curveTo(30.283f, 26.726f, 32.221f, 23.015f, 35.244f, 20.607f)

            // C 38.266 23.015 40.204 26.726 40.204 30.891
            curveTo(38.266f, 23.015f, 40.204f, 26.726f, 40.204f, 30.891f)

            // C 40.204 35.056 38.266 38.768 35.244 41.175
            curveTo(40.204f, 35.056f, 38.266f, 38.768f, 35.244f, 41.175f)

            // Z
            close()
        }
    }.build().also { bitmap = it }
}
