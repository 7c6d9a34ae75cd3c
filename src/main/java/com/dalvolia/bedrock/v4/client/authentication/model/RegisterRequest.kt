/*
 * Holds the fields of a registration request for kotlinx.serialization, writing the first and last
 * names under snake_case keys.
 */
package com.dalvolia.bedrock.v4.client.authentication.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only firstName may be null; both names default to an empty string.
 */
@Serializable
data class RegisterRequest(
    val brand: String,
    val email: String,
    @SerialName(value = "first_name") val firstName: String? = "",
    @SerialName(value = "last_name") val lastName: String = "",
    val password: String,
    val source: String
)
