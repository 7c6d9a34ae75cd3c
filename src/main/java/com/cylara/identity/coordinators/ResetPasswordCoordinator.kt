/*
 * Backs a reset-password screen: setEmail stores the typed address and marks it Success or Error
 * by a loose pattern check, and sendResetPasswordEmail posts the stored address to the API, moving
 * state through Loading to Success or a typed Error. The email, its check and the request status
 * are exposed as read-only StateFlows.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.helpers.PasswordValidation
import com.cylara.identity.network.IdmMobileApi
import com.cylara.identity.network.ServerError
import com.cylara.identity.network.ServerOk
import com.cylara.identity.state.State

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ResetPasswordCoordinator internal constructor(private val idmApi: IdmMobileApi) {

    private val simpleEmailRegex = """^\S+@\S+\.\S+$""".toRegex()

    private val _email = MutableStateFlow("")

    private val _emailState = MutableStateFlow<State<Unit, Unit>>(State.Idle)
    private val _state = MutableStateFlow<State<Unit, ResetPasswordError>>(State.Idle)
    private val _passwordState = MutableStateFlow(PasswordValidation.validatePassword("", ""))

    public fun setEmail(value: String) {
        _email.value = value

        _emailState.value = when {
            value.matches(simpleEmailRegex) ->
                State.Success(Unit)
            else -> State.Error(Unit)
        }
    }

    suspend fun sendResetPasswordEmail() {

        _state.value = State.Loading

        // Reads the last value given to setEmail; emailState is not consulted, so the sent address
        // may have failed the pattern.
        val email = _email.value

        _state.value = when (val response = idmApi.sendPasswordResetEmail(email)) {
            is ServerOk -> State.Success(Unit)
            is ServerError -> State.Error(ResetPasswordError.ServerError(response.errorType))
            else -> State.Error(ResetPasswordError.UnknownError)
        }
    }

    val email: StateFlow<String> = _email
    val emailState: StateFlow<State<Unit, Unit>> = _emailState
    val state: StateFlow<State<Unit, ResetPasswordError>> = _state
}
