/*
 * Holds Item entries from JSON key Items; a missing key yields an empty list.
 */
package com.cylara.composables.audiostreams.data.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Category(
    @SerialName("Items") val items: List<Item> = emptyList()
)
