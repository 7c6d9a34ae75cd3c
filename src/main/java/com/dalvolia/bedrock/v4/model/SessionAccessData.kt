/*
 * Plain data holder for a user's session identity, platform, access token and email-verification
 * state.
 */
package com.dalvolia.bedrock.v4.model

data class SessionAccessData(
    val userId: String,
    private val email: String,
    val platform: String,
    private val firstName: String,
    private val lastName: String,
    val accessToken: String,
    val emailVerified: Boolean,
    private val appAccess: List<*> = emptyList<Any>(),
    private val features: List<*> = emptyList<Any>(),
)
