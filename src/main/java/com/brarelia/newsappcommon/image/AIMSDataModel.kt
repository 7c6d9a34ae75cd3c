/*
 * Turns a source image URL into a sized image URL. buildUrl encodes spaces, puts a size-and-mode
 * suffix before every image extension, changes "/i/" to "/j/", and logs the result.
 */
package com.brarelia.newsappcommon.image

import com.brarelia.newsappcommon.instrumentation.NBCLog
import java.util.Locale

class AIMSDataModel (private val imageUrl: String?) {
        fun buildUrl(width: Int, height: Int, aimsMode: AIMSMode): String {
                var result = ""

                if (imageUrl != null) {
                        // Example: width 300, height 200 and SMART_T_CROP give ".300;200;7;70;5",
                        // so "a b/i/photo.jpg" becomes "a%20b/j/photo.300;200;7;70;5.jpg".
                        // Locale.US keeps the digits ASCII on every device.
                        val suffix = String.format(Locale.US, ".%d;%d;%d;%d;%d", width, height, 7, 70, aimsMode.value)

                        // The extension is matched ignoring case, so ".JPG" also matches; the URL
                        // keeps its case. A null imageUrl yields an empty string.
                        result = imageUrl.replace(" ", "%20")
                                .replace(Regex("\\.jpg", RegexOption.IGNORE_CASE), "$suffix\$0")
                                .replace(Regex("\\.png", RegexOption.IGNORE_CASE), "$suffix\$0")
                                .replace(Regex("\\.jpeg", RegexOption.IGNORE_CASE), "$suffix\$0")
                                .replace(Regex("\\.gif", RegexOption.IGNORE_CASE), "$suffix\$0")
                                .replace("/i/", "/j/")

                        NBCLog.d("AIMS", "buildUrl for $imageUrl: $result")
                }

                return result
        }

        /**
         * value fills the last field of the suffix, and for each mode it is the ordinal plus one.
         */
        enum class AIMSMode private constructor(val value: Int) {
                BOX(1),
                CENTER_CROP(2),
                SCALE_TO_FIT(3),
                T_CROP(4),
                SMART_T_CROP(5)
        }
}
