/*
 * Video subtype with nullable live-stream fields that stay null when absent from input, annotated
 * for both Jackson and kotlinx.serialization.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * When the JSON carries no type id, Jackson falls back to deserializing it as LiveVideo.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = LiveVideo::class)
class LiveVideo : Video() {

        var serviceKey: String? = null

        var autoplay: Boolean? = null

        @JsonProperty("isAuth")
        var isAuth: Boolean? = null

        @JsonProperty("showLogo")
        var showLogo: Boolean? = null

}
