/*
 * Declares the serializable IDM profile, where every field is optional with a null default so that
 * absent JSON keys still decode, and Session, which pairs a profile with its token.
 */
package com.cylara.identity.network.responses

import kotlinx.serialization.Serializable

/**
 * The IDM profile of the signed-in user.
 */
@Serializable
data class Profile(
    val _id: String? = null,
    val _rev: String? = null,
    val mail: String? = null,
    val userName: String? = null,
    val givenName: String? = null,
    val sn: String? = null,
    val gender: String? = null,
    val birthYear: Int? = null,
    val serviceZip: String? = null,
)

data class Session(val profile: Profile, val token: String)
