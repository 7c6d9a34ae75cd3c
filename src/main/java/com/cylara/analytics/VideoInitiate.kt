package com.cylara.analytics

/**
 * How a video was started; the value is the string reported to analytics.
 */
enum class VideoInitiate(val value: String) {
    MANUAL("manual"),
    AUTO("auto"),
    CONTINUOUS("continuous")
}
