/*
 * Deserializes an item whose Children list falls back to empty when the key is absent.
 */
package com.cylara.composables.audiostreams.data.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Item(
        @SerialName("Children") val children: List<Child> = listOf()
)
