/*
 * Builds resized image URLs for addresses containing "/i/" by inserting a size-and-mode segment
 * before the file extension and switching the path to "/j/". Other URLs are returned unchanged,
 * and a null URL gives an empty string.
 */
package com.cylara.image

import com.cylara.instrumentation.NBCLog
import java.util.Locale

class AIMSDataModel(private val imageUrl: String?) {

    enum class AIMSMode(val value: Int) {
        BOX(1),
        CENTER_CROP(2),
        SCALE_TO_FIT(3),
        T_CROP(4),
        SMART_T_CROP(5)
    }

    fun buildUrl(width: Int, height:Int , aimsMode: AIMSMode ) : String {
        var resultImageUrl = imageUrl ?: return ""
        val hostQuality = 70
        // For width 300, height 200 and T_CROP, this gives ".300;200;7;70;4".
        val subPathSize = String.format(
            Locale.US, ".%d;%d;%d;%d;%d",
            width,
            height,
            7,
            hostQuality,
            aimsMode.value
        )
        if (imageUrl.contains("/i/")) {
            val hostPath = imageUrl.replace(" ", "%20")
            // Every occurrence of each extension is replaced, matched ignoring case, and the URL
            // keeps its case, so ".../i/pic.jpg" becomes ".../j/pic.300;200;7;70;4.jpg".
            resultImageUrl = hostPath
                .replace(
                    Regex("\\.jpg", RegexOption.IGNORE_CASE), "$subPathSize\$0"
                )
                .replace(
                    Regex("\\.png", RegexOption.IGNORE_CASE), "$subPathSize\$0"
                )
                .replace(
                    Regex("\\.jpeg", RegexOption.IGNORE_CASE), "$subPathSize\$0"
                )
                .replace(
                    Regex("\\.gif", RegexOption.IGNORE_CASE), "$subPathSize\$0"
                )
                .replace("/i/", "/j/")
        }
        NBCLog.d("IMAGE_TRANSFROMATION", "AIMS buildUrl for $imageUrl: $resultImageUrl")
        return resultImageUrl
    }

    fun isThisModel() = imageUrl?.contains("/i/") ?: false

}
