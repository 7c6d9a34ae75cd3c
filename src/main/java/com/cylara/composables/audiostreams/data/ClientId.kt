/*
 * Holds a client's partner id, serial and version, serialized under snake_case JSON keys.
 */
package com.cylara.composables.audiostreams.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClientId(
    @SerialName("partner_id") val partnerId: String,
    @SerialName("serial") val serial: String,
    @SerialName("version") val version: String
)
