/*
 * Holds the content preference list serialized under the "data" key, defaulting to an empty list.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonProperty
import com.cylara.composables.subscriptions.content.ContentPreference
import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionPreferencesConfig(
    @JsonProperty("data")
    val data: List<ContentPreference> = emptyList()
)
