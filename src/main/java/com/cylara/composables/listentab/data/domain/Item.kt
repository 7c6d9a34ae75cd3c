/*
 * Decodes an item's "Children" list, which is empty when the key is absent.
 */
package com.cylara.composables.listentab.data.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Item(
    @SerialName("Children")
    val children: List<Child> = emptyList()
)
