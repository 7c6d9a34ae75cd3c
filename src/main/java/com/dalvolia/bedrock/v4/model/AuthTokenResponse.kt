package com.dalvolia.bedrock.v4.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Authentication token response from V4 API
 */
@Serializable
data class AuthTokenResponse(
    /**
     * Response data containing the authentication token
     */
    @SerialName("data")
    val responseData: Data,
    
    /**
     * Request success status
     */
    val success: Boolean
) {
    /**
     * Response data structure
     */
    @Serializable
    data class Data(
        /**
         * Client token
         */
        @SerialName("client_token")
        val clientToken: String,
        
        /**
         * Token expiration time
         */
        @SerialName("expires_at")
        val expiresAt: String,
        
        /**
         * Token permission scope
         */
        val scope: String,
        
        /**
         * Token type
         */
        @SerialName("token_type")
        val tokenType: String
    )
}
