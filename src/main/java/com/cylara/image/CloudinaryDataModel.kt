/*
 * Rewrites Cloudinary upload URLs by inserting a transformation segment after "/image/upload/",
 * with dimensions rounded up to a configured step. The step and a debug flag come from ImageUtils.
 * If that object fails to initialize, they fall back to 1 and false, so URLs can still be built.
 */
package com.cylara.image

import com.cylara.instrumentation.NBCLog

class CloudinaryDataModel(private val imageUrl: String?) {

    enum class CloudinaryCrop(val value:String) {
        APPS_1X1("apps_1x1"),
        APPS_2X1("apps_2x1"),
        APPS_2X3("apps_2x3"),
        APPS_16X9("apps_16x9"),
        APPS_9X16("apps_9x16"),
        FULL_SIZE("full_size"),
        FIT("fit")
    }

    fun isThisModel() = imageUrl?.lowercase()?.contains("/image/upload/") ?: false

    fun buildUrl(width: Int, height:Int , cropMode: CloudinaryCrop ) : String {
        imageUrl?: return ""
        val interval = try {
            ImageUtils.responsiveImageInterval
        } catch (e: Throwable) {
            // Any other throwable is rethrown.
            if (e is ExceptionInInitializerError || e is NoClassDefFoundError) {
                1
            } else {
                throw e
            }
        }
        val roundedWidth = roundUpToResponsiveSize(width, interval)
        val roundedHeight = roundUpToResponsiveSize(height, interval)

        var cropTransformation = ""
        // FULL_SIZE adds no crop segment and keeps only the base fill, format and quality
        // settings. For example, APPS_2X1 at 300x150 with step 100 gives
        // ",t_apps_2x1,w_300,h_200".
        when (cropMode) {
            CloudinaryCrop.APPS_1X1, CloudinaryCrop.APPS_2X1, CloudinaryCrop.APPS_2X3, CloudinaryCrop.APPS_16X9 -> {
                cropTransformation = ",t_${cropMode.value},w_$roundedWidth,h_$roundedHeight"
            }
            CloudinaryCrop.FIT -> {
                cropTransformation = ",g_auto,w_$roundedWidth,h_$roundedHeight"
            }
            CloudinaryCrop.APPS_9X16 -> {
                cropTransformation = ",g_auto,ar_9:16,w_$roundedWidth"
            }
            else -> {}
        }
        var transformation = "c_fill,f_auto,q_auto$cropTransformation"
        // Only NoClassDefFoundError is caught here, because after a failed class initialization
        // the JVM reports later accesses with that error.
        val debug = try {
            ImageUtils.cloudinaryDebug
        } catch (e: NoClassDefFoundError) {
            false
        }
        if (debug) {
            transformation += ",bo_10px_solid_green,e_sepia"
        }
        // Every occurrence of the marker is replaced.
        val resultImageUrl = imageUrl.replace("/image/upload/", "/image/upload/${transformation}/")
        // Logging failures are swallowed so the URL is still returned.
        try {
            NBCLog.d("IMAGE_TRANSFROMATION", "Cloudinary buildUrl for $imageUrl: $resultImageUrl")
        } catch (e: ExceptionInInitializerError) {
        } catch (e: NoClassDefFoundError) {}
        return resultImageUrl
    }

    fun roundUpToResponsiveSize(value: Int, interval: Int): Int {
        // A step of 1 or less returns the value unchanged, which also avoids dividing by zero.
        if (interval <= 1) {
            return value
        }
        // With a step of 100, 301 becomes (3 + 1) * 100 = 400, while 300 stays 300.
        return (value / interval + if (value % interval > 0) 1 else 0)*interval
    }

}
