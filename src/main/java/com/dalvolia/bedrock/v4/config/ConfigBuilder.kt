/*
 * Holds mutable client settings with defaults: session encryption on, logging off and a fixed user
 * agent.
 */
package com.dalvolia.bedrock.v4.config

import com.dalvolia.bedrock.v4.Platform
import com.dalvolia.bedrock.v4.core.platform.ConfigurationProvider
import com.russhwolf.settings.Settings

/**
 * As a data class, its equals and copy cover all eleven fields, and the last three are internal.
 */
data class ConfigBuilder(
    var clientSecret: String = "",
    var baseUrl: String = "",
    var brand: String = "",
    var scope: String = "",
    var clientId: String = "",
    var enableLogging: Boolean = false,
    var encryptSession: Boolean = true,
    val userAgent: String = "BedrockClient/1.0",
    internal val settings: Settings? = null,
    internal var configProvider: ConfigurationProvider? = null,
    internal val platform:Platform? = null,
)
