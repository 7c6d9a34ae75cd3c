/*
 * Adds no members to ContentItem; Jackson deserializes to Front when the type name is missing or
 * unknown.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonTypeInfo
import kotlinx.serialization.Serializable

@Serializable
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = Front::class)
class Front : ContentItem()
