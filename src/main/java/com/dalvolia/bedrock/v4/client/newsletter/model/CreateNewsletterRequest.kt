/*
 * Request body for a newsletter signup, serialized with kotlinx.serialization.
 */
package com.dalvolia.bedrock.v4.client.newsletter.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * locationSource uses the JSON key location_source; other properties keep their Kotlin names.
 */
@Serializable
data class CreateNewsletterRequest(
    val brand: String,
    val email: String,
    @SerialName("location_source") val locationSource: String,
    val source: String,
    val subscriptions: Map<String, Boolean>,
)
