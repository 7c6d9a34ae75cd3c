/*
 * Unwraps a Response into its result or throws a ResponseException, and sorts server error
 * descriptions into ServerErrorType values by substring.
 */
package com.cylara.identity.network

/**
 * Network and format failures pass their exception on as message and cause. A server error has no
 * cause, so its message is built from the code and the text. Example: code 401 with "Bad" gives
 * "Server Error code (401) - Bad". Every thrown exception keeps the response that produced it.
 */
@get:Throws(ResponseException::class)
val <T> Response<T>.resultOrThrow: T
    get() = when (this) {
        is ServerOk -> result
        is NetworkError -> throw ResponseException(
            message = exception.message,
            cause = exception,
            response = this
        )
        is ResponseFormatError -> throw ResponseException(
            message = exception.message,
            cause = exception,
            response = this,
        )
        is ServerError -> throw ResponseException(
            message = "Server Error code ($code) - $message",
            response = this
        )
    }

/**
 * Checks run in order and the first match wins. "Authentication Failed Warning" also contains
 * "Authentication Failed", so it must be tested first or it would map to AuthenticationFailed.
 * Matching is case-sensitive, and text that matches nothing gives Other.
 */
fun serverErrorTypeFromDescription(description: String): ServerErrorType {
    return with(description) {
        when {
            contains("Registration failed because attributes for account creation already exist") ->
                ServerErrorType.UserExists
            contains("email exists under another IDM") ->
                ServerErrorType.EmailExistsDifferentIDMAccount
            contains("Profile not found") ->
                ServerErrorType.ProfileNotFound
            // Unlike the other cases, InvalidEmail is constructed anew for each match.
            contains("Registration failed because email address format is invalid") ->
                ServerErrorType.InvalidEmail()
            contains("Registration failed because of one or more constraint violations") ->
                ServerErrorType.PasswordInvalid
            contains("Authentication Failed Warning") ->
                ServerErrorType.AuthenticationFailedLockWarning
            contains("Authentication Failed") ->
                ServerErrorType.AuthenticationFailed
            contains("Your account has been locked") ->
                ServerErrorType.AuthenticationFailedLocked
            else ->
                ServerErrorType.Other
        }
    }
}
