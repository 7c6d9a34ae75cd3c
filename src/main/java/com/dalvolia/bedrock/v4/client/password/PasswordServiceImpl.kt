package com.dalvolia.bedrock.v4.client.password

import co.touchlab.kermit.Logger

import com.dalvolia.bedrock.v4.client.Route
import com.dalvolia.bedrock.v4.client.authentication.model.Permission
import com.dalvolia.bedrock.v4.client.password.model.ForgotPasswordRequest
import com.dalvolia.bedrock.v4.client.password.model.UpdatePasswordRequest
import com.dalvolia.bedrock.v4.client.validateEmail
import com.dalvolia.bedrock.v4.client.validateFields
import com.dalvolia.bedrock.v4.config.ClientBaseUrl
import com.dalvolia.bedrock.v4.core.Service
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.model.MessageResponse

import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.appendEncodedPathSegments
import io.ktor.http.contentType

/**
 * Service responsible for handling password-related operations on Bedrock
 * Implements core password management functionality including resets and updates
 */
internal class PasswordServiceImpl: Service(), PasswordService {
    /**
     * Requests a password reset for the given email address
     * A blank captcha is sent as null
     *
     * @param email User's email address
     * @param captcha CAPTCHA verification response token
     * @return Result containing the response message; failures are logged and thrown
     * @throws BedrockException if reset request fails
     */
    override suspend fun forgotPassword(email: String, captcha: String): Result<MessageResponse> {
        validateFields(
            email to "email"
        )
        email.validateEmail()
        // Configuration is read on each call, so a change to client id, base URL or brand applies
        // to the next request.
        val config = clientProvider.getConfiguration()
        val clientId = config.clientId
        val clientBaseUrl = ClientBaseUrl.toClientUrl(config.clientBaseUrl)
        val brand = config.brand
        return safeApiCall<MessageResponse> {
            httpClient.post {
                contentType(ContentType.Application.Json)
                // A blank captcha is sent as null, not as an empty or whitespace string.
                setBody(ForgotPasswordRequest(brand = brand, email = email, captcha = captcha.takeIf { it.isNotBlank() }))
                url {
                    protocol = clientBaseUrl.protocol
                    host = clientBaseUrl.host
                    // Segments are appended already encoded, so any reserved characters in them
                    // are not escaped again.
                    getPathParts(Route.PASSWORD_FORGOT, clientId).forEach { appendEncodedPathSegments(it) }
                }
            }
        }.onFailure {
            Logger.e(it) { "Error is: $it" }
            // Failures are rethrown rather than returned, so callers see the exception and never
            // receive a failed Result from this method.
            throw it
        }
    }

    /**
     * Requests a password reset for the given email address
     * This is a convenience method that calls [forgotPassword] with an empty captcha
     *
     * @param email User's email address
     * @return Result containing the response message; failures are logged and thrown
     * @throws BedrockException if reset request fails
     */
    override suspend fun forgotPassword(email: String): Result<MessageResponse> {
        // An empty captcha becomes null in the request body, so this sends no captcha at all.
        return forgotPassword(email, "")
    }

    /**
     * Updates the user's password with new credentials
     * Requires existing authentication and user session
     *
     * @param email User's current email address
     * @param oldPassword User's current password
     * @param newPassword New password to set
     * @return Result containing the response message; failures are logged and thrown
     * @throws BedrockException if update fails or credentials are invalid
     */
    override suspend fun updatePassword(email: String, oldPassword: String, newPassword: String): Result<MessageResponse> {
        validateFields(
            email to "email",
            oldPassword to "oldPassword",
            newPassword to "newPassword"
        )
        email.validateEmail()
        // The user id is started before the request is built and awaited only when the URL needs
        // it, so its lookup can overlap the token refresh.
        val userId = getUserId()
        val config = clientProvider.getConfiguration()
        val clientId = config.clientId
        val clientBaseUrl = ClientBaseUrl.toClientUrl(config.clientBaseUrl)
        return safeApiCall<MessageResponse> {
            httpClient.patch {
                // The token is refreshed with read-write permission inside the request builder, so
                // a refresh failure is logged here and thrown into safeApiCall.
                val tokenResponse = authenticator.refreshToken(Permission.READ_WRITE, httpClient)
                    .onFailure { Logger.e(it) { "Error is: $it" } }
                    .getOrThrow()
                contentType(ContentType.Application.Json)
                // This check runs after the refresh and before the session is attached, so an
                // expired refresh token stops the request before any credentials are set.
                checkIfRefreshTokenIsExpired()
                appendSession(tokenResponse.tokenData.accessToken, session.getSessionCookie())
                setBody(UpdatePasswordRequest(email = email, newPassword = newPassword, oldPassword = oldPassword))
                val resolvedUserId = userId.await()
                url {
                    protocol = clientBaseUrl.protocol
                    host = clientBaseUrl.host
                    // The user id from the await above is the final path segment of the update
                    // route.
                    getPathParts(Route.PASSWORD_UPDATE, clientId, resolvedUserId).forEach { appendEncodedPathSegments(it) }
                }
            }
        }.onFailure {
            Logger.e(it) { "Error is: $it" }
            // As in forgotPassword, the error is logged and then rethrown.
            throw it
        }
    }
}
