/*
 * Lists the kinds of IDM server error as a closed hierarchy, so a when over ServerErrorType can
 * cover every case without an else branch; only InvalidEmail carries data.
 */
package com.cylara.identity.network

/**
 * Kind of a server error, read from its description by serverErrorTypeFromDescription.
 */
sealed class ServerErrorType {
    object UserExists : ServerErrorType()
    object EmailExistsDifferentIDMAccount : ServerErrorType()
    object ProfileNotFound : ServerErrorType()
    data class InvalidEmail(val zeroBounceStatus: String? = null) : ServerErrorType()
    object PasswordInvalid : ServerErrorType()
    object AuthenticationFailedLockWarning : ServerErrorType()
    object AuthenticationFailed : ServerErrorType()
    object AuthenticationFailedLocked : ServerErrorType()
    object Other : ServerErrorType()
}
