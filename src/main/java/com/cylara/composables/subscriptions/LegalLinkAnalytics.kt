/*
 * Strips every `app_analytics` pair from a link's query string and rebuilds the link from the
 * base, the remaining pairs in their order and the fragment. For example,
 * "page?a=1&app_analytics=x%20y#top" yields the value "x y" and the link "page?a=1#top".
 */
package com.cylara.composables.subscriptions

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * Reads the decoded `app_analytics` query parameter from the link and returns it
 * together with the link with that parameter removed.
 */
fun String.parseAppAnalyticsLink(): AppAnalyticsLink {
    if (!contains('?')) return AppAnalyticsLink(null, this)
    val base = substringBefore('?')
    val fragment = substringAfter('#', "")
    val queryString = substringAfter('?').substringBefore('#')

    var analyticsValue: String? = null
    // Empty pairs from "&&" or a trailing "&" are dropped, and if the key appears more than once
    // the last value wins.
    val retained = queryString.split('&').filter { pair ->
        if (pair.isEmpty()) return@filter false
        val key = pair.substringBefore('=')
        if (key != "app_analytics") {
            true
        } else {
            analyticsValue = pair.substringAfter('=', "").decode()
            false
        }
    }

    val cleanUrl = buildString {
        append(base)
        if (retained.isNotEmpty()) {
            append('?')
            append(retained.joinToString("&"))
        }
        if (fragment.isNotEmpty()) {
            append('#')
            append(fragment)
        }
    }
    return AppAnalyticsLink(analyticsValue, cleanUrl)
}

/**
 * Malformed percent escapes make URLDecoder throw, so the raw text is kept instead.
 */
private fun String.decode(): String = try {
    URLDecoder.decode(this, StandardCharsets.UTF_8.name())
} catch (_: IllegalArgumentException) {
    this
}
