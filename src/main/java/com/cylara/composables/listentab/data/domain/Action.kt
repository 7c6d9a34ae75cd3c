/*
 * Decodes an action whose single required value comes from the "Play" key.
 */
package com.cylara.composables.listentab.data.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Action(
    @SerialName("Play")
    val play: Play
)
