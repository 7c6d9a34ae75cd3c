/*
 * Pairs a LoginState with a loading, success or error phase; error also carries a server error
 * type.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.network.ServerErrorType

sealed class LoginUiState {
    data class Loading(override val loginState: LoginState) : LoginUiState()
    data class Success(override val loginState: LoginState) : LoginUiState()
    data class Error(override val loginState: LoginState, val errorType: ServerErrorType) : LoginUiState()

    abstract val loginState: LoginState
}
