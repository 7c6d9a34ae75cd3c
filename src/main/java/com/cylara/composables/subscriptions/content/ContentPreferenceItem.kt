/*
 * Holds one selectable entry identified by taxonomyPath, where title and image may be null and
 * checked defaults to false unless set.
 */
package com.cylara.composables.subscriptions.content

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

@Serializable
data class ContentPreferenceItem(
    @JsonProperty("taxonomyPath") val taxonomyPath: String,
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("image") val image: String? = null,
    @JsonProperty("checked") val checked: Boolean = false
)
