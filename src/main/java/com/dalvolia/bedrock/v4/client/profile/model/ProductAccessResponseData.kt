/*
 * Decoded product access reply; each field defaults to empty, so missing JSON keys still decode.
 */
package com.dalvolia.bedrock.v4.client.profile.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductAccessResponseData(
    val email: String = "",
    val entitlements: Map<String, String> = emptyMap(),
    val id: String = ""
)
