package com.dalvolia.bedrock.v4.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Required properties for an authentication request to retrieve an authorization token.
 */
@Serializable
data class AuthTokenRequest(
    val brand: String,

    @SerialName("client_secret")
    val clientSecret: String,

    val scope: String
)
