/*
 * Holds a ZeroBounce answer; isValid rejects only the exact status "invalid", so a null or unknown
 * status passes.
 */
package com.cylara.identity.network.responses

import kotlinx.serialization.Serializable

@Serializable
data class ZeroBounceResponse(val address: String? = null, val status: String? = null)

fun ZeroBounceResponse.isValid(): Boolean = status != "invalid"
