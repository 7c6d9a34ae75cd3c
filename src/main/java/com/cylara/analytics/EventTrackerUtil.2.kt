package com.cylara.analytics

import com.cylara.instrumentation.NBCLog

/**
 * The block runs before logging, so the page-click type is built once and the same value is both
 * logged and sent.
 */
fun trackPageClick(log: Boolean = false, block: () -> AnalyticsPageClickedType) {
    val type = block()
    if (log)
        NBCLog.i("Analytics", "trackPageClick: $type")
    NBCAnalyticsImplementation.trackPageClick(type.value)
}
