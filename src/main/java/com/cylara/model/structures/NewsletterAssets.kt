package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

/**
 * Container of a newsletter payload.
 */
@Serializable
data class NewsletterAssets(
    @JsonProperty("title")
    val title: String,

    @JsonProperty("data")
    val data: List<Newsletter>,

    @JsonProperty("lastUpdated")
    val lastUpdated: String? = "",

    @JsonProperty("version")
    val version: String? = ""
)
