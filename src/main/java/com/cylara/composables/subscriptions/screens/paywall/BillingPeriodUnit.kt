/*
 * Names the billing period units, each paired with a display string.
 */
package com.cylara.composables.subscriptions.screens.paywall

enum class BillingPeriodUnit(val value: String) {
    DAILY("Daily"),
    WEEKLY("Weekly"),
    MONTHLY("Monthly"),
    YEARLY("Yearly"),
    UNKNOWN("Unknown")
}
