package com.cylara.auth.factory

/**
 * A sealed interface representing the possible outcomes of a Google authentication attempt
 * initiated via social sign-in providers.
 *
 * This structure encapsulates three states:
 * - [Success] when the user signs in successfully.
 * - [Error] when an error occurs during the authentication process.
 * - [Cancelled] when the user cancels the sign-in flow.
 *
 * Use this type to handle different scenarios in a safe and structured way.
 */
sealed interface GoogleAuthResult {

    /**
     * Represents a successful Google authentication.
     *
     * Contains the signed-in [user] details returned by Google.
     */
    data class Success(val user: GoogleUser) : GoogleAuthResult

    /**
     * Represents a failed Google authentication attempt.
     *
     * @param message A human-readable error message.
     * @param exception Optional underlying exception for debugging or logging purposes.
     */
    data class Error(
        val message: String,
        val exception: Throwable? = null,
    ) : GoogleAuthResult

    /**
     * Represents a user-initiated cancellation of the Google sign-in flow.
     */
    object Cancelled : GoogleAuthResult
}
