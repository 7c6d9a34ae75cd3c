package com.cylara.auth

/**
 * Configuration for Sign in with Apple.
 */
data class AppleSignInConfig(
    /** Client id used for Sign in with Apple. */
    val clientId: String,
    /** Redirect URI for the sign-in flow. */
    val redirectUri: String,
    /** Scopes to request. */
    val scope: List<String> = listOf("name", "email"),
    /** Whether to include the ID token. */
    val includeIdToken: Boolean = false,
)
