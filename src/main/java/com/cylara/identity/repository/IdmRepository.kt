/*
 * Declares the IDM repository contract: IdmRepositoryCommon covers profile reads, sign-in,
 * registration and profile updates, and IdmRepository adds password reset and logout. Results come
 * back as Response values.
 */
package com.cylara.identity.repository

import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.SignInType
import com.cylara.identity.mparticle.params.SignOutEventParams
import com.cylara.identity.network.IdmApi
import com.cylara.identity.network.Response
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.Session

interface IdmRepositoryCommon {
    suspend fun getProfile(): Response<Profile>
    /**
     * The caller's block makes the login call against IdmApi, so one method can serve every
     * sign-in type.
     */
    suspend fun loginAny(
        signInType: SignInType?,
        authParams: AuthenticationEventParams?,
        vppaOptIn: Boolean,
        block: suspend (IdmApi) -> Response<Session>
    ): Response<Session>
    /**
     * registerBlock yields an untyped Response, so the typed Session result is the kind that
     * loginBlock gives.
     */
    suspend fun registerAny(
        signInType: SignInType?,
        authParams: AuthenticationEventParams?,
        vppaOptIn: Boolean,
        registerBlock: suspend (IdmApi) -> Response<*>,
        loginBlock: suspend (IdmApi) -> Response<Session>,
        onRegisterSuccess: () -> Unit,
    ): Response<Session>
    suspend fun updateProfile(
        updatedProfile: Profile,
        authenticationArguments: AuthenticationEventParams?,
    ): Response<Profile>
}

interface IdmRepository : IdmRepositoryCommon {
    suspend fun createNewPassword(newPassword: String, code: String, token: String): Response<*>
    suspend fun logout(eventParams: SignOutEventParams?)
}
