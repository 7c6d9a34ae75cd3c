package com.cylara.composables.subscriptions

/**
 * Data class holding the URL and analytics name for an app link
 */
data class AppAnalyticsLink(
    val analyticsName: String?,
    val url: String
)
