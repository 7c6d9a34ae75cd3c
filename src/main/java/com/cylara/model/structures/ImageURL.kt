/*
 * Holds up to three optional image URL strings, one per source, and exposes a single derived url
 * chosen among them.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

@Serializable
class ImageURL {
    @JsonProperty("aims") var aims : String? = null
    @JsonProperty("cloudinary") var cloudinary: String? = null
    @JsonProperty("telemundo") var telemundo : String? = null

    /**
     * Returns the first non-null source, so with cloudinary null and aims set, aims wins even if
     * telemundo is set; null only when all three are null.
     */
    val url : String?
        get() = cloudinary ?: aims ?: telemundo

}
