/*
 * Request body for changing an email with a one-time code; passcode is written to JSON as
 * one_time_code.
 */
package com.dalvolia.bedrock.v4.client.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateEmailWithCodeRequest(
    @SerialName("brand")
    val brand: String,
    @SerialName("new_email")
    val newEmail: String,
    @SerialName("old_email")
    val oldEmail: String,
    @SerialName("one_time_code")
    val passcode: String
)
