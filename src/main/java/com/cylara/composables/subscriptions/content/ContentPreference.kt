/*
 * Describes one headed group of preference items, identified by key, readable by Jackson and
 * kotlinx.serialization, with items empty when omitted.
 */
package com.cylara.composables.subscriptions.content

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

@Serializable
data class ContentPreference(
    @JsonProperty("header") val header: String,
    @JsonProperty("key") val key: String,
    @JsonProperty("items") val items: List<ContentPreferenceItem> = emptyList()
)
