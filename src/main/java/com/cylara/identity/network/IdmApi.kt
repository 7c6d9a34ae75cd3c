/*
 * Declares the IDM requests as suspending functions that return a Response wrapper. IdmApi covers
 * sign-in, registration, profile reads and profile updates. IdmMobileApi adds the password-reset
 * steps.
 */
package com.cylara.identity.network

import com.cylara.identity.coordinators.IdmAddress
import com.cylara.identity.coordinators.IdmRegistration
import com.cylara.identity.ext.UpdateOperation
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.Session

interface IdmApi {
    suspend fun login(address: IdmAddress): Response<Session>

    suspend fun register(
        email: String?,
        password: String?,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?
    ): Response<Profile>

    suspend fun register(registration: IdmRegistration): Response<Profile>

    /**
     * One session request per provider. login sends a third-party address to the matching one.
     */
    suspend fun getSessionApple(idToken: String, vppaOptIn: Boolean): Response<Session>
    suspend fun getSessionFacebook(idToken: String, vppaOptIn: Boolean): Response<Session>
    suspend fun getSessionGoogle(idToken: String, vppaOptIn: Boolean): Response<Session>

    suspend fun getProfile(): Response<Profile>
    suspend fun updateProfile(operations: List<UpdateOperation>, currentRev: String?): Response<Profile>
}

interface IdmMobileApi : IdmApi {
    /**
     * The reset steps run in order: send the e-mail, exchange its token and code for a reset
     * token, then set the new password with that token, which answers with a session.
     */
    suspend fun sendPasswordResetEmail(email: String): Response<Unit>
    suspend fun getPasswordResetToken(token: String, code: String): Response<String>
    suspend fun createNewPassword(resetToken: String, code: String, newPassword: String): Response<Session>
}
