/*
 * Runs Google, Facebook and Apple sign-in against the identity API and publishes each provider's
 * progress on its own observable state. Each public continueWith method passes a block that calls
 * that provider's session endpoint to the shared thirdPartySignIn. That helper picks the
 * provider's flow, sets it to Loading, runs the block through the repository's loginAny, and then
 * replaces Loading with Success or Error. On success the profile is also handed to the user
 * authentication coordinator.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.model.ThirdPartyType
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.asSignInType
import com.cylara.identity.network.IdmApi
import com.cylara.identity.network.Response
import com.cylara.identity.network.ServerError
import com.cylara.identity.network.ServerErrorType
import com.cylara.identity.network.ServerOk
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.Session
import com.cylara.identity.repository.IdmRepository
import com.cylara.identity.state.State
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ThirdPartyAuthCoordinator(
    private val idmRepository: IdmRepository,
    private val authCoordinator: UserAuthenticationCoordinator
) {
    /**
     * Each provider has its own flow, so a sign-in running for one provider does not change what
     * observers of the others see; all start Idle.
     */
    private val _googleState: MutableStateFlow<State<Profile, ThirdPartyAuthError>> = MutableStateFlow(State.Idle)
    private val _facebookState: MutableStateFlow<State<Profile, ThirdPartyAuthError>> = MutableStateFlow(State.Idle)
    private val _appleState: MutableStateFlow<State<Profile, ThirdPartyAuthError>> = MutableStateFlow(State.Idle)

    /**
     * Read-only views of the private flows, so only this class can change them.
     */
    val googleState: StateFlow<State<Profile, ThirdPartyAuthError>> = _googleState
    val facebookState: StateFlow<State<Profile, ThirdPartyAuthError>> = _facebookState
    val appleState: StateFlow<State<Profile, ThirdPartyAuthError>> = _appleState

    private suspend fun thirdPartySignIn(
        signInType: ThirdPartyType,
        idToken: String,
        email: String?,
        authParams: AuthenticationEventParams,
        block: suspend (IdmApi).() -> Response<Session>
    ) {
        // Chooses the one flow that receives both Loading and the final result.
        val state = when (signInType) {
            ThirdPartyType.GOOGLE -> _googleState
            ThirdPartyType.FACEBOOK -> _facebookState
            ThirdPartyType.APPLE -> _appleState
        }
        // Set before the suspending login call, so collectors see progress while the request runs.
        state.value = State.Loading
        state.value = idmRepository.loginAny(signInType.asSignInType, authParams, vppaOptIn = false, block).run {
                when (this) {
                    is ServerOk -> {
                        // Runs before Success is created, so the user is recorded as logged in by
                        // the time collectors see Success.
                        authCoordinator.login(result.profile)
                        State.Success(result.profile)
                    }
                    is ServerError -> {
                        // A missing profile becomes ProfileNotFound, carrying the token and email,
                        // only when an email was supplied; with a null email it is a plain
                        // ServerError.
                        if (errorType == ServerErrorType.ProfileNotFound && email != null) {
                            State.Error(ThirdPartyAuthError.ProfileNotFound(idToken, email))
                        } else {
                            State.Error(ThirdPartyAuthError.ServerError(errorType))
                        }
                    }
                    else -> State.Error(ThirdPartyAuthError.ServerError())
                }
            }
    }

    suspend fun continueWithApple(
        idToken: String,
        email: String?,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean
    ) {
        // IdmApi is the block's receiver, so getSessionApple runs on whatever IdmApi loginAny
        // invokes the block with.
        thirdPartySignIn(ThirdPartyType.APPLE, idToken, email, authParams) {
            getSessionApple(idToken, vppaOptIn)
        }
    }

    suspend fun continueWithFacebook(
        idToken: String,
        email: String?,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean
    ) {
        thirdPartySignIn(ThirdPartyType.FACEBOOK, idToken, email, authParams) {
            getSessionFacebook(idToken, vppaOptIn)
        }
    }

    suspend fun continueWithGoogle(
        idToken: String,
        email: String?,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean
    ) {
        thirdPartySignIn(ThirdPartyType.GOOGLE, idToken, email, authParams) {
            getSessionGoogle(idToken, vppaOptIn)
        }
    }
}
