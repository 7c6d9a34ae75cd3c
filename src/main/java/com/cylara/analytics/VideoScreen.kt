package com.cylara.analytics

/**
 * Where a video plays in the older player views; the value is the string reported to analytics.
 */
enum class VideoScreen(val value: String) {
    NORMAL("normal"),
    FULL("full")
}
