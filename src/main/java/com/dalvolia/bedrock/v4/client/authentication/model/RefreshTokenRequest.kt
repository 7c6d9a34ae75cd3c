/*
 * Serializable request body with a required scope and two entitlement flags, which default to
 * false and true when the caller omits them.
 */
package com.dalvolia.bedrock.v4.client.authentication.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RefreshTokenRequest(val scope: String, @SerialName("refresh_entitlements") val refreshEntitlements: Boolean = false, @SerialName("edge_entitlements") val withEdgeEntitlements: Boolean = true)
