/*
 * Response model with a success flag and data pairing an email with its subscriptions.
 */
package com.dalvolia.bedrock.v4.client.newsletter.model

import kotlinx.serialization.Serializable

@Serializable
data class GetNewslettersResponse(
    val data: Data,
    val success: Boolean
) {
    @Serializable
    data class Data(
        val email: String,
        val subscriptions: List<String>
    )
}
