/*
 * Serializable session snapshot whose fields all have defaults, so UserSession() builds and
 * decoding tolerates missing fields.
 */
package com.dalvolia.bedrock.v4.session

import kotlinx.serialization.Serializable

@Serializable
data class UserSession(
    val bedrockUser: BedrockUser = BedrockUser("", false),
    val sessionCookie: String = "",
    val appAccessFeature: AppAccessFeature = AppAccessFeature(),
    val edgeEntitlements: String = ""
)
