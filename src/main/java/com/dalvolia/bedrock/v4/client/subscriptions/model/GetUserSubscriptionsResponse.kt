/*
 * Decodes a subscriptions response; absent fields default to an empty list and success false.
 */
package com.dalvolia.bedrock.v4.client.subscriptions.model

import kotlinx.serialization.Serializable

@Serializable
public data class GetUserSubscriptionsResponse(
    public val data: List<SubscriptionData> = emptyList(),
    public val success: Boolean = false
)
