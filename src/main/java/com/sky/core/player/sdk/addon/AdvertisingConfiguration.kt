/*
 * Holds advertising settings where only the preferred media type and strategy provider must be
 * given; every other property falls back to null or a default timeout.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyConfiguration
import com.sky.core.player.sdk.addon.freewheel.FreewheelConfiguration

/**
 * As a data class, its equality and copy() cover all nine properties; the default timeouts are
 * 2000 for VAC and Freewheel bootstrap and 10000 for Freewheel impressions.
 */
public data class AdvertisingConfiguration(
    val vacUrl: String? = null,
    val preferredMediaType: String,
    val strategyProvider: AdvertisingStrategyProvider,
    val vacTimeout: Long = DefaultAdvertisingConfigurationTimeOuts.VAC_DEFAULT_TIMEOUT,
    val freewheelBootstrapTimeout: Long = DefaultAdvertisingConfigurationTimeOuts.FW_BOOTSTRAP_DEFAULT_TIMEOUT,
    val freewheelImpressionTimeout: Long = DefaultAdvertisingConfigurationTimeOuts.FW_IMPRESSION_DEFAULT_TIMEOUT,
    val freewheelConfiguration: FreewheelConfiguration? = null,
    val ssaiConfigurationProvider: SSAIConfigurationProvider? = null,
    val adBreakPolicyConfiguration: AdBreakPolicyConfiguration? = null,
)
