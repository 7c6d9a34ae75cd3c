/*
 * Returns the configuration set through setConfiguration, or the result of getConfigProperties()
 * until an override has been set; a later setConfiguration replaces the earlier one.
 */
package com.dalvolia.bedrock.v4.core.platform

import com.dalvolia.bedrock.v4.Platform
import com.dalvolia.bedrock.v4.config.ConfigurationProperties
import com.dalvolia.bedrock.v4.config.getConfigProperties

/**
 * Implementation of [ConfigurationProvider].
 */
class ConfigurationProviderImpl(
    private val platform: Platform
) : ConfigurationProvider {

    private var configurationProperties: ConfigurationProperties? = null

    /**
     * While no override is set, getConfigProperties() is called again on every read.
     */
    override fun getConfiguration(): ConfigurationProperties = configurationProperties ?: getConfigProperties()

    override fun setConfiguration(config: ConfigurationProperties) {
        configurationProperties = config
    }
}
