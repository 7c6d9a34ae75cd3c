/*
 * Serializable client endpoint properties whose base URL is turned into a ClientBaseUrl on demand.
 */
package com.dalvolia.bedrock.v4.config

import kotlinx.serialization.Serializable

@Serializable
data class ConfigurationProperties(
    val brand: String = "",
    val baseUrl: String = "",
    val scope: String = "",
    val clientId: String = "",
){
    /**
     * Built on first access, then cached for this instance.
     */
    internal val clientBaseUrl: ClientBaseUrl by lazy {
        ClientBaseUrl.createFromString(baseUrl)
    }
}

fun getConfigProperties(): ConfigurationProperties = ConfigurationProperties("", "http://server.com/", "", "")
