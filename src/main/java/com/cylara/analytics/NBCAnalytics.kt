/*
 * Declares the tracking calls for pages, clicks, subscription errors and user identity;
 * attribution data defaults to null for page views.
 */
package com.cylara.analytics

/**
 * Interface for NBC analytics
 */
interface NBCAnalytics {
    fun trackViewPage(name: AnalyticsPageName, attributionData: AttributionData? = null)
    fun trackPageClick(type: String)
    fun trackSubscriptionError(code: Int, description: String)
    fun trackIdentity(bedrockId: String?)
    fun trackLogin(bedrockId: String, subscriptionPlan: String?)
    fun trackLogout()
}
