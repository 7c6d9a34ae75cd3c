/*
 * Wraps one optional string value, defaulting to null; equality compares that value.
 */
package com.sky.core.player.addon.common.metadata

data class MarketUnifiedAdIdParameter(val value: String? = null)
