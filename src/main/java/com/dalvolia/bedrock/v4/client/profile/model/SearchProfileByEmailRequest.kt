/*
 * Serializable body for searching profiles by email within one brand; neither field has a default.
 */
package com.dalvolia.bedrock.v4.client.profile.model

import kotlinx.serialization.Serializable

@Serializable
data class SearchProfileByEmailRequest(val email: String, val brand: String)
