package com.cylara.analytics

/**
 * Mocks analytics events
 */
object MockNBCAnalytics : NBCAnalytics {
    override fun trackPageClick(type: String) {
        // Do nothing
    }

    override fun trackViewPage(name: AnalyticsPageName, attributionData: AttributionData?) {
        // Do nothing
    }

    override fun trackSubscriptionError(code: Int, description: String) {
        // Do nothing
    }

    override fun trackIdentity(bedrockId: String?) {
        // Do nothing
    }

    override fun trackLogin(bedrockId: String, subscriptionPlan: String?) {
        // Do nothing
    }

    override fun trackLogout() {
        // Do nothing
    }
}
