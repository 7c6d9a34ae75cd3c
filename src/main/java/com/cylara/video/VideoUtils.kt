/*
 * Treats a URI as HLS when its last path segment ends in .m3u or .m3u8. On an exception it reports
 * the error and returns false.
 */
package com.cylara.video

import android.net.Uri
import com.cylara.injection.AppModule

private val m3u8Pattern = Regex(".*\\.m3u8?$")

fun Uri.isHlsStream(): Boolean {
  return try {
    lastPathSegment?.matches(m3u8Pattern) ?: false
  } catch (e: Exception) {
    AppModule.crashManager.reportNonfatal(e, "Uri.isHlsStream")
    false
  }
}

object VideoUtils {
    /**
     * A duration as words a screen reader speaks, e.g. 65000 ms gives "1 minute 5 seconds" and
     * 3600000 ms "1 hour 0 minutes 0 seconds".
     */
    fun humanSpeakableText(ms: Long): String {
        val totalSeconds = ms / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds / 60 % 60
        val seconds = totalSeconds % 60
        fun unit(n: Long, name: String) = "$n $name" + if (n == 1L) "" else "s"
        return listOfNotNull(
            unit(hours, "hour").takeIf { hours > 0 },
            unit(minutes, "minute").takeIf { hours > 0 || minutes > 0 },
            unit(seconds, "second")
        ).joinToString(" ")
    }
}
