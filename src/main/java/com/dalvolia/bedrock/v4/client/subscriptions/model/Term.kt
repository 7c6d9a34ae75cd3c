/*
 * Serializable term record in which any field missing from the input decodes to an empty default.
 */
package com.dalvolia.bedrock.v4.client.subscriptions.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Term(
    val description: String = "",
    val name: String = "",
    @SerialName("plan_periods")
    val planPeriods: List<String> = emptyList()
)
