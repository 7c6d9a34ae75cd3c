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
