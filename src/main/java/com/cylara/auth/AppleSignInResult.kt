/*
 * There are three outcomes of an Apple sign-in: success with profile, state, id token and code
 * verifier; cancellation; or an error string.
 */
package com.cylara.auth

sealed interface AppleSignInResult {
    data class Success(
        val email: String,
        val firstname: String,
        val lastname: String,
        val state: String,
        val idToken: String,
        val codeVerifier: String,
    ) : AppleSignInResult

    data object Cancelled : AppleSignInResult

    data class Error(val error: String) : AppleSignInResult
}
