/*
 * Serializable wrapper that maps the JSON key Play to a Play object.
 */
package com.cylara.composables.audiostreams.data.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Action(
    @SerialName("Play") val play: Play
)
