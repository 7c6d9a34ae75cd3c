/*
 * Holds one media entry whose required "Actions" value decodes into an Action.
 */
package com.cylara.composables.listentab.data.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaItem(
	@SerialName("Actions") val action: Action
)
