/*
 * Decodes a category's "Items" list, which is empty when the key is absent.
 */
package com.cylara.composables.listentab.data.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Category(
    @SerialName("Items")
    val items: List<Item> = emptyList()
)
