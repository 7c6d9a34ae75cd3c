/*
 * Plain email and one-time-code pair, with no serialization annotations.
 */
package com.dalvolia.bedrock.v4.client.profile.model

data class DeleteProfileWithOneTimeCodeForm(
    val email: String,
    val oneTimeCode: String
)
