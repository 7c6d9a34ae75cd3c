/*
 * Serializable reply to an email change: a success flag plus AccessData.
 */
package com.dalvolia.bedrock.v4.client.profile.model

import com.dalvolia.bedrock.v4.client.authentication.model.AccessData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateEmailResponse(
    @SerialName("data")
    val accessData: AccessData,
    val success: Boolean
)
