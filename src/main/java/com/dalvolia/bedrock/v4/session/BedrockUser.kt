/*
 * Serializable user record whose only required field is userId; every other field has a default
 * for decoding.
 */
package com.dalvolia.bedrock.v4.session

import kotlinx.serialization.Serializable

@Serializable
data class BedrockUser(
    val userId: String,
    val isEmailVerified: Boolean = false,
    val platform: String? = null,
    @Deprecated("")
    val email: String? = null,
    @Deprecated("")
    val firstname: String? = null,
    @Deprecated("")
    val lastname: String? = null
)
