/*
 * Serializable request body for updating newsletter subscriptions under one brand.
 */
package com.dalvolia.bedrock.v4.client.newsletter.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateNewsletterRequest(
  val brand: String,
  @SerialName("location_source")
  val locationSource: String,
  val source: String,
  val subscriptions: Map<String, Boolean>,
)
