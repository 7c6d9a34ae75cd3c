/*
 * Reset-password request errors; ServerError keeps its type private, visible only through
 * data-class equality and toString.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.network.ServerErrorType

sealed class ResetPasswordError {
    data class ServerError(private val serverErrorType: ServerErrorType? = null) : ResetPasswordError()
    object UnknownError : ResetPasswordError()
}
