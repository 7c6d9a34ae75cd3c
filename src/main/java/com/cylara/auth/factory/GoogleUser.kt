/*
 * Serializable Google sign-in user data, every field defaulting to an empty string.
 */
package com.cylara.auth.factory

import kotlinx.serialization.Serializable

@Serializable
data class GoogleUser(
    val idToken: String = "",
    val email: String = "",
    val firstName: String = "",
    val lastName: String = ""
)
