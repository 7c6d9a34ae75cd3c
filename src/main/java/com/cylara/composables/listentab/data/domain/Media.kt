/*
 * Decodes an "Items" array into media items; a missing array becomes an empty list.
 */
package com.cylara.composables.listentab.data.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Media(
	@SerialName("Items") val items: List<MediaItem> = emptyList()
)
