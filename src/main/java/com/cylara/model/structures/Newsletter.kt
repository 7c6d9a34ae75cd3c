package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

/**
 * One newsletter of the newsletter assets; viewOption tells whether it is for subscribers only.
 */
@Serializable
data class Newsletter(
    @JsonProperty("newsletterId") val newsletterId: String = "",
    @JsonProperty("title") val title: String = "",
    @JsonProperty("description") val description: String = "",
    @JsonProperty("image") val image: String = "",
    @JsonProperty("viewOption") val viewOption: String? = null,
    @JsonProperty("sampleUrl") val sampleUrl: String? = null
) {
    enum class ViewOption(val value: String) {
        SUBSCRIBER("subscriber")
    }
}
