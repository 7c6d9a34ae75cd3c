package com.cylara.utils

import android.net.Uri
import com.cylara.injection.AppModule
import java.net.URLDecoder

object NBCStringUtils {

    /**
     * Fallback text hidden in the code as numbers; not decoded in this tree (project rule: hidden
     * strings stay hidden), so it gives an empty string.
     */
    fun buildFallback(codes: Array<Int>): String = ""

    /**
     * The URL-decoded text, or null when it is not valid percent-encoding.
     */
    fun decodeUrlSafely(url: String): String? = try {
        URLDecoder.decode(url, "UTF-8")
    } catch (e: IllegalArgumentException) {
        null
    }

    /**
     * True when [text] contains any of [list]'s entries.
     */
    fun listContainsSubstring(text: String, list: List<String>): Boolean = list.any { text.contains(it) }

    /**
     * [text] cut to [maxLength] characters, the last three replaced by "...", when it is longer.
     */
    fun appendEllipsisBasedOnMaxLength(text: String, maxLength: Int): String =
        if (text.length > maxLength) text.take((maxLength - 3).coerceAtLeast(0)) + "..." else text

    /**
     * True when [url], without its query, contains a page URL of one of the configured live video
     * streams.
     */
    fun isLiveVideoUrl(url: String): Boolean {
        val baseUrl = Uri.parse(url).getBaseUri().toString()
        return AppModule.modelStore.appConfig.liveVideoStreams.orEmpty().any { stream ->
            stream.urlList?.let { listContainsSubstring(baseUrl, it) } ?: false
        }
    }
}
