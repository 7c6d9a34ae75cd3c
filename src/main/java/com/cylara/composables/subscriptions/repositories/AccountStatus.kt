/*
 * Lists a user's account tiers, each paired with a readable label.
 */
package com.cylara.composables.subscriptions.repositories

enum class AccountStatus(private val label: String) {
    UNKNOWN("Unknown"),
    UNREGISTERED("Unregistered User"),
    REGISTERED("Registered User"),
    SUBSCRIBER("Subscriber User")
}
