/*
 * Snapshot of subscription flag and the session's token and cookie strings.
 */
package com.cylara.composables.subscriptions.repositories

data class CookieState(
    private val isSubscribed: Boolean,
    val accessToken: String?,
    val sessionCookie: String?,
    val edgeEntitlements: String?,
)
