/*
 * Errors a new-password request can report: a server error with an optional type, or an unknown
 * one.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.network.ServerErrorType

sealed class CreateNewPasswordError {
	data class ServerError(val serverErrorType: ServerErrorType? = null) : CreateNewPasswordError()
	object UnknownError : CreateNewPasswordError()
}
