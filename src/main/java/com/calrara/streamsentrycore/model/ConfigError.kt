package com.calrara.streamsentrycore.model

/**
 * A failure while loading the configuration or starting the SDK; homeUrl names where it happened.
 */
data class ConfigError(val errorCode: Int, val homeUrl: String, val errorMessage: String)
