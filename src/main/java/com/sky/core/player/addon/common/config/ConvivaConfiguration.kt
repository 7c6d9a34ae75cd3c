/*
 * Holds Conviva settings: customer key, optional gateway URL and player name, muted error codes,
 * and an ad-insights flag supplied as a lambda.
 */
package com.sky.core.player.addon.common.config

data class ConvivaConfiguration(
    val customerKey: String,
    val gatewayUrl: String?,
    val mutedErrorCodes: List<String>,
    private val enableAdInsightsProducer: () -> Boolean,
    val playerName: String?
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    val shouldReportTimedMetadata: Boolean = true

    /**
     * Wraps a fixed Boolean in a lambda, so that flag never changes.
     */
    @Suppress("unused")
    constructor(customerKey: String, gatewayUrl: String?, mutedErrorCodes: List<String>, enableAdInsights: Boolean, playerName: String?)
        : this(customerKey, gatewayUrl, mutedErrorCodes, { enableAdInsights }, playerName)
}
