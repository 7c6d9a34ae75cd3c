/*
 * Drives the create-new-password step: init stores a token and code, validatePassword refreshes
 * passwordState per attempt, and createNewPassword sends the password with them to the repository.
 * state moves through Loading to Success or Error, and a success hands the returned profile to the
 * authentication coordinator's login.
 */
package com.cylara.identity.coordinators

import co.touchlab.stately.freeze

import com.cylara.identity.helpers.PasswordValidation
import com.cylara.identity.network.ServerError
import com.cylara.identity.network.ServerOk
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.repository.IdmRepository
import com.cylara.identity.state.State

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class CreateNewPasswordCoordinator(
	private val idmRepository: IdmRepository,
	private val userAuthenticationCoordinator: UserAuthenticationCoordinator
) {
	private val _passwordState = MutableStateFlow(PasswordValidation.validatePassword("", ""))
	private val _state: MutableStateFlow<State<Profile, CreateNewPasswordError>> = MutableStateFlow(State.Idle)
	
	/**
	 * Empty until init runs; createNewPassword sends whatever is held here, so init must be called
	 * first.
	 */
	private var _token: String = ""
	private var _code: String = ""
	
	fun init(token: String, code: String) {
		// Frozen with Stately so the strings can be shared across threads under the Kotlin/Native
		// memory model.
		_token = token.freeze()
		_code = code.freeze()
	}
	
	suspend fun createNewPassword(password: String) {
		_state.value = State.Loading
		
		// Any other response type becomes UnknownError; a ServerOk whose result is not a Profile
		// throws at the cast.
		_state.value = when (val response = idmRepository.createNewPassword(password, _code, _token)) {
			is ServerOk -> State.Success(response.result as Profile)
			is ServerError -> State.Error(CreateNewPasswordError.ServerError(response.errorType))
			else -> State.Error(CreateNewPasswordError.UnknownError)
		}.onSuccess { authResult -> userAuthenticationCoordinator.login(authResult) }
	}
	
	fun validatePassword(password: String) {
		_passwordState.value = PasswordValidation.validatePassword(password, "")
	}
	
	/**
	 * Inferred type is MutableStateFlow, unlike state, which is narrowed to StateFlow.
	 */
	val passwordState get() = _passwordState
	val state: StateFlow<State<Profile, CreateNewPasswordError>> get() = _state
}
