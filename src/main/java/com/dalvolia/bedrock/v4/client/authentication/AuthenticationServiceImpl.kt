package com.dalvolia.bedrock.v4.client.authentication

import co.touchlab.kermit.Logger
import com.dalvolia.bedrock.v4.client.Route
import com.dalvolia.bedrock.v4.client.authentication.model.SignInRequest
import com.dalvolia.bedrock.v4.client.authentication.model.SignInResponse
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRegisterForm
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRegisterRequest
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRegisterResponse
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRequest
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPVerifyRequest
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPVerifyResponse
import com.dalvolia.bedrock.v4.config.ClientBaseUrl
import com.dalvolia.bedrock.v4.core.Service
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SerializationErrorException
import com.dalvolia.bedrock.v4.core.failure.UnknownErrorException
import com.dalvolia.bedrock.v4.core.failure.UserIdNotFoundException
import com.dalvolia.bedrock.v4.model.MessageResponse
import com.dalvolia.bedrock.v4.utils.HttpStatusRange
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.appendEncodedPathSegments
import io.ktor.http.contentType
import io.ktor.serialization.JsonConvertException
import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException

internal class AuthenticationServiceImpl : Service(), AuthenticationService {

    /**
     * Signs the user in with the given credentials.
     *
     * This method builds the request parameters and performs a POST request to the sign-in endpoint.
     * It handles both success and error responses, saving the session data on success.
     *
     * @param email The user's email address.
     * @param password The user's password.
     * @param rememberMe The remember-me flag sent with the request.
     * @return [SignInResponse] The response from the server containing the access data.
     */
    override suspend fun signIn(email: String, password: String, rememberMe: Boolean): SignInResponse {
        val configuration = clientProvider.getConfiguration()

        val brand: String = configuration.brand

        val requestBody = SignInRequest(
            brand = brand,
            email = email,
            password = password,
            rememberMe = rememberMe,
        )

        val response: HttpResponse = guarded {
            httpClient.post {
                url {
                    // The base URL is parsed on every call; its host body, with any port or path
                    // it carries, is used as the host.
                    ClientBaseUrl.toClientUrl(configuration.clientBaseUrl).also { baseUrl ->
                        protocol = baseUrl.protocol
                        host = baseUrl.host
                        // Each part is appended with appendEncodedPathSegments, so the parts are
                        // treated as already encoded and are not escaped again.
                        getPathParts(Route.SIGN_IN, configuration.clientId).forEach {
                            appendEncodedPathSegments(it)
                        }
                    }
                }
                contentType(ContentType.Application.Json)
                setBody(requestBody)
            }
        }.getOrElse { fail(it) }

        // Error statuses are not thrown by the HTTP call; any status outside the success range is
        // turned into a failure here, before the body is decoded.
        if (response.status.value !in HttpStatusRange.SUCCESS.range) {
            fail(handleHttpError(response))
        }

        // Decoded inside guarded, so a malformed success body fails with
        // SerializationErrorException, and no session is created.
        val signInResponse: SignInResponse = guarded { response.body<SignInResponse>() }.getOrElse { fail(it) }

        // Init & save the session data
        createSession(response, signInResponse.accessData.toSessionAccessData())

        return signInResponse
    }

    //region OTP

    /**
     * Registers a new user using the OTP channel.
     *
     * @param form [OTPRegisterForm] containing user info for registration.
     * @return [OTPRegisterResponse] containing the session data.
     */
    override suspend fun registerOTPEnabled(form: OTPRegisterForm): OTPRegisterResponse {
        val configuration = clientProvider.getConfiguration()

        val clientId: String = configuration.clientId
        val clientUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val brand: String = configuration.brand

        val requestBody = OTPRegisterRequest(
            brand = brand,
            email = form.email,
            password = form.password,
            source = form.source,
        )

        val response: HttpResponse = guarded {
            httpClient.post {
                url {
                    protocol = clientUrl.protocol
                    host = clientUrl.host
                    getPathParts(Route.REGISTER, clientId).forEach {
                        appendEncodedPathSegments(it)
                    }
                }
                contentType(ContentType.Application.Json)
                setBody(requestBody)
            }
        }.getOrElse { fail(it) }

        if (response.status.value !in HttpStatusRange.SUCCESS.range) {
            fail(handleHttpError(response))
        }

        // The session is created only after a success status and a decoded body; on any failure
        // before this point, no session state is written.
        val registerResponse: OTPRegisterResponse = guarded { response.body<OTPRegisterResponse>() }.getOrElse { fail(it) }

        // Init & save the session data
        createSession(response, registerResponse.data.toSessionAccessData(form.email))

        return registerResponse
    }

    /**
     * Requests a one-time code for the given email.
     *
     * @param email The email the code is requested for.
     * @return [MessageResponse] The server response.
     */
    override suspend fun requestOneTimeCode(email: String): MessageResponse {
        val configuration = clientProvider.getConfiguration()

        val clientId: String = configuration.clientId
        val clientUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val brand: String = configuration.brand

        val requestBody = OTPRequest(
            brand = brand,
            email = email,
        )

        val response: HttpResponse = guarded {
            httpClient.post {
                // This is the only OTP call that sends the current session cookie.
                setAuthCookie(session.getSessionCookie())
                url {
                    protocol = clientUrl.protocol
                    host = clientUrl.host
                    getPathParts(Route.OTP_REQUEST, clientId).forEach {
                        appendEncodedPathSegments(it)
                    }
                }
                contentType(ContentType.Application.Json)
                setBody(requestBody)
            }
        }.getOrElse { fail(it) }

        if (response.status.value !in HttpStatusRange.SUCCESS.range) {
            fail(handleHttpError(response))
        }

        // Nothing is saved here; requesting a code changes no local session state.
        val registerResponse: MessageResponse = response.body()

        return registerResponse
    }

    /**
     * Verifies the OTP code sent to the user's email.
     *
     * Validates the code and creates a session if valid.
     *
     * @param email The email the code was sent to.
     * @param code The OTP code entered by the user.
     */
    override suspend fun verifyOneTimeCode(email: String, code: String): OTPVerifyResponse {
        val configuration = clientProvider.getConfiguration()

        val clientId: String = configuration.clientId
        val clientUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val brand: String = configuration.brand

        val requestBody = OTPVerifyRequest(
            brand = brand,
            email = email,
            oneTimeCode = code,
        )

        val response: HttpResponse = guarded {
            httpClient.post {
                url {
                    protocol = clientUrl.protocol
                    host = clientUrl.host
                    getPathParts(Route.OTP_VERIFY, clientId).forEach {
                        appendEncodedPathSegments(it)
                    }
                }
                contentType(ContentType.Application.Json)
                setBody(requestBody)
            }
        }.getOrElse { fail(it) }

        if (response.status.value !in HttpStatusRange.SUCCESS.range) {
            fail(handleHttpError(response))
        }

        val verifyResponse: OTPVerifyResponse = guarded { response.body<OTPVerifyResponse>() }.getOrElse { fail(it) }

        // Init & save the session data
        createSession(response, verifyResponse.data.toSessionAccessData(email))

        return verifyResponse
    }

    //endregion

    /**
     * Signs the user out by invalidating their session on the server.
     *
     * Performs a POST request to the sign-out endpoint and invalidates the local session
     * once the request has completed.
     *
     * @return [MessageResponse] The server response containing success info or status message.
     */
    override suspend fun signOut(): MessageResponse {
        // Get configuration data
        val configuration = clientProvider.getConfiguration()

        val clientId: String = configuration.clientId
        val clientUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)

        // Checked before any request is made; without a stored user id no sign-out path can be
        // built, and the local session is left untouched.
        val userId = session.getUserId() ?: throw UserIdNotFoundException()

        val result: Result<MessageResponse> = guarded {
            httpClient.post {
                contentType(ContentType.Application.Json)

                // Hook will check if the refresh token is still valid before sending the request
                checkIfRefreshTokenIsExpired()
                // Sent after the refresh-token check, so the cookie read here is the one current
                // after that check.
                setAuthCookie(session.getSessionCookie())

                url {
                    protocol = clientUrl.protocol
                    host = clientUrl.host
                    // The user id is appended as a path part after the client id, unlike the other
                    // routes, which take only the client id.
                    getPathParts(Route.SIGN_OUT, clientId, userId).forEach { appendEncodedPathSegments(it) }
                }
            }
        }.fold(
            onSuccess = { response ->
                if (response.status.value in HttpStatusRange.SUCCESS.range) {
                    // The body is decoded inside guarded, so a decoding failure here is mapped to
                    // SerializationErrorException and the session invalidation below still runs.
                    guarded { response.body<MessageResponse>() }
                } else {
                    Result.failure(handleHttpError(response))
                }
            },
            onFailure = { error -> Result.failure(error) },
        )

        // Runs whether the request succeeded, got an error status or threw a mapped error, so the
        // local session is always cleared before any failure is rethrown. Only cancellation or a
        // BedrockException from guarded skips it.
        session.invalidateUserSession()

        return result.getOrElse { fail(it) }
    }

    // region Helpers

    /**
     * Runs a request and maps its failures into a [Result].
     *
     * - Maps [UnresolvedAddressException] to [NoInternetException]
     * - Maps [SerializationException]/[JsonConvertException] to [SerializationErrorException]
     * - Rethrows [BedrockException] and [CancellationException] untouched
     * - Maps any other error to [UnknownErrorException]
     */
    private inline fun <T> guarded(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (error: UnresolvedAddressException) {
            // An unresolvable host is reported as no connectivity, with the original exception
            // dropped.
            Result.failure(NoInternetException())
        } catch (error: SerializationException) {
            Result.failure(SerializationErrorException(error))
        } catch (error: JsonConvertException) {
            Result.failure(SerializationErrorException(error))
        } catch (error: CancellationException) {
            // Rethrown, not wrapped, so coroutine cancellation still reaches the caller; the
            // generic Exception branch below would otherwise turn it into UnknownErrorException.
            // This is java.util.concurrent.CancellationException, which kotlinx.coroutines uses as
            // its CancellationException type.
            throw error
        } catch (error: BedrockException) {
            // Errors already in the library's own failure hierarchy pass through as they are, so
            // the caller sees the original type rather than UnknownErrorException.
            throw error
        } catch (error: Exception) {
            Result.failure(UnknownErrorException(error))
        }

    /** Logs the error and rethrows it, returning Nothing. */
    private fun fail(error: Throwable): Nothing {
        // Logged before rethrowing, so each failure that goes through here is logged once at this
        // point, whatever the caller then does.
        Logger.e("Error is: $error", error)
        throw error
    }
    // endregion
}
