/*
 * Third-party sign-in failures: a missing profile keeps the token and email, and other failures
 * carry an optional server error type.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.network.ServerErrorType

sealed class ThirdPartyAuthError {
    data class ProfileNotFound(val token: String, val email: String) : ThirdPartyAuthError()
    data class ServerError(val serverErrorType: ServerErrorType? = null) : ThirdPartyAuthError()
}
