/*
 * Holds a read-only snapshot of client settings, exposing some of them through getter methods and
 * keeping the rest in private constructor properties.
 */
package com.dalvolia.bedrock.v4.config

import com.dalvolia.bedrock.v4.NoPlatform
import com.dalvolia.bedrock.v4.Platform
import com.dalvolia.bedrock.v4.core.platform.ConfigurationProvider
import com.dalvolia.bedrock.v4.session.SessionManagerContract

/**
 * Platform defaults to NoPlatform.INSTANCE rather than null, so getPlatform never returns null,
 * while getSessionManager may.
 */
data class ConfigReader(
    private val enableLogging: Boolean = false,
    private val clientSecret: String = "",
    private val sessionManager: SessionManagerContract? = null,
    private val config: ConfigurationProperties = ConfigurationProperties(),
    private val platform: Platform = NoPlatform.INSTANCE,
    private val configProvider: ConfigurationProvider? = null,
    private var userAgent: String = "",
    private val encryptSession: Boolean = true,
) {
    fun getEnableLogging(): Boolean = enableLogging

    fun getClientSecret(): String = clientSecret

    fun getSessionManager(): SessionManagerContract? = sessionManager

    fun getConfig(): ConfigurationProperties = config

    fun getPlatform(): Platform = platform

    /**
     * Returns an empty string when no user agent was passed.
     */
    fun getUserAgent(): String = userAgent
}
