/*
 * Defines the screen names used to report where a subscription banner was shown.
 */
package com.cylara.analytics

/**
 * Analytics subscription banner location string enums
 */
enum class AnalyticsSubscriptionBannerLocation(val value: String) {
    HOME("home"),
    ARTICLE("article"),
    /**
     * This is the only value that uses an underscore between words.
     */
    FAST_CHANNEL_HUB("fast_channel_hub"),
    LIVE("live"),
    LISTEN("listen"),
    BRIEFINGS("briefings"),
    SHOWS("shows"),
    PODCASTS("podcasts"),
    PODCAST("podcast"),
    EPISODE("episode"),
    PROFILE("profile"),
    SETTINGS("settings")
}
