/*
 * Picks the edge_entitlements cookie string for web auth: freshly refreshed entitlements after a
 * token refresh, otherwise cached cookie state, falling back to an expired cookie when refresh
 * fails or no value exists.
 */
package com.cylara.web

import com.cylara.composables.subscriptions.repositories.BedrockRepository

object WebAuthCookies {
    /**
     * Expiry at the Unix epoch makes the cookie store delete any existing edge_entitlements
     * cookie.
     */
    private const val EXPIRED_EDGE_ENTITLEMENTS_COOKIE =
        "edge_entitlements=; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Path=/"

    suspend fun resolveEdgeEntitlementsCookie(
        repository: BedrockRepository,
        tokenWasRefreshed: Boolean
    ): String = if (tokenWasRefreshed) {
        if (repository.refreshEntitlements()) {
            repository.currentEdgeEntitlements()
                ?: EXPIRED_EDGE_ENTITLEMENTS_COOKIE
        } else {
            EXPIRED_EDGE_ENTITLEMENTS_COOKIE
        }
    } else {
        repository.getCookieState()?.edgeEntitlements
            ?: EXPIRED_EDGE_ENTITLEMENTS_COOKIE
    }
}
