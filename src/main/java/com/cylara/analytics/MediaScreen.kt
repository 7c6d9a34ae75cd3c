package com.cylara.analytics

/**
 * Where a video or audio item plays; the value is the string reported to analytics.
 */
enum class MediaScreen(val value: String) {
    NORMAL("normal"),
    FULL("full"),
    PIP("pip"),
    FOREGROUND("foreground"),
    BACKGROUND("background")
}
