package com.brarelia.newsappcommon.analyticssupport

/**
 * Where a video plays; the value is the string reported to analytics.
 */
enum class VideoScreen(val value: String) {
    NORMAL("normal"),
    HALF("half"),
    FULL("full"),
    CAST("cast")
}
