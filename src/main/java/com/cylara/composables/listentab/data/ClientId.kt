/*
 * Client identity block for serialization, with partnerId written under the key partner_id.
 */
package com.cylara.composables.listentab.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClientId(
    @SerialName("partner_id")
    private val partnerId: String,
    private val serial: String,
    private val version: String,
)
