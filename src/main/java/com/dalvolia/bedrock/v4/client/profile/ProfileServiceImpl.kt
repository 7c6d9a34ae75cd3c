/*
 * Implements the client's profile operations: reading and updating a user's profile and
 * preferences, searching a profile by e-mail, deleting a profile with a one-time code, changing
 * the login e-mail, and forcing a token refresh. Each request method reads the client id, brand
 * and base URL from the client configuration. Most of them also resolve the user id and tokens
 * through helpers inherited from Service, build a Ktor request and send it with the shared
 * httpClient. Failures while sending and non-success statuses are collected into a Result, then
 * logged and thrown; refreshEntitlements is the only method that returns its failure. Private URL
 * builders copy protocol and host from a ClientUrl and append the route segments.
 */
package com.dalvolia.bedrock.v4.client.profile

import co.touchlab.kermit.Logger
import com.dalvolia.bedrock.v4.client.Route
import com.dalvolia.bedrock.v4.client.authentication.model.Permission
import com.dalvolia.bedrock.v4.client.authentication.model.RefreshTokenResponse
import com.dalvolia.bedrock.v4.client.profile.model.DeleteProfileRequest
import com.dalvolia.bedrock.v4.client.profile.model.DeleteProfileWithOneTimeCodeForm
import com.dalvolia.bedrock.v4.client.profile.model.GetPreferencesResponse
import com.dalvolia.bedrock.v4.client.profile.model.GetProfileResponse
import com.dalvolia.bedrock.v4.client.profile.model.PreferenceCategory
import com.dalvolia.bedrock.v4.client.profile.model.ProfileField
import com.dalvolia.bedrock.v4.client.profile.model.SearchProfileByEmailRequest
import com.dalvolia.bedrock.v4.client.profile.model.SearchProfileResponse
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailForm
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailResponse
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailWithCodeForm
import com.dalvolia.bedrock.v4.client.profile.model.UpdatePreferencesData
import com.dalvolia.bedrock.v4.client.validateEmail
import com.dalvolia.bedrock.v4.client.validateFields
import com.dalvolia.bedrock.v4.config.ClientBaseUrl
import com.dalvolia.bedrock.v4.config.ClientUrl
import com.dalvolia.bedrock.v4.core.AttributesKeys
import com.dalvolia.bedrock.v4.core.Service
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SerializationErrorException
import com.dalvolia.bedrock.v4.core.failure.UnknownErrorException
import com.dalvolia.bedrock.v4.core.failure.UserIdNotFoundException
import com.dalvolia.bedrock.v4.model.MessageResponse
import com.dalvolia.bedrock.v4.utils.HttpStatusRange
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.appendEncodedPathSegments
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import io.ktor.serialization.JsonConvertException
import java.nio.channels.UnresolvedAddressException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException

/**
 * Relies on members inherited from Service, such as authenticator, httpClient, clientProvider,
 * session and the request helpers. The class declares no fields, so each call builds its request
 * from the configuration and session it reads at that moment.
 */
internal class ProfileServiceImpl : Service(), ProfileService {
    /**
     * Asks the authenticator for a token with the given permission, passing the shared httpClient
     * and forceRefresh unchanged; only refreshEntitlements passes true. A failed Result is logged
     * and rethrown, so callers get either a RefreshTokenResponse or an exception.
     */
    private suspend fun getRefreshToken(permission: Permission, forceRefresh: Boolean = false): RefreshTokenResponse {
        return authenticator.refreshToken(permission, httpClient, forceRefresh).getOrElse {
            Logger.e(it) { "Error is: $it" }
            throw it
        }
    }

    /**
     * POSTs the form's e-mail and one-time code together with the configured brand, a
     * DELETE-permission access token and the session cookie. The user id and cookie lookups are
     * started before post and awaited inside its builder.
     */
    override suspend fun deleteProfileWithOneTimeCode(form: DeleteProfileWithOneTimeCodeForm): MessageResponse {
        val configuration = clientProvider.configuration
        val clientId = configuration.clientId
        // toClientUrl turns the configured base URL into the ClientUrl whose protocol and host the
        // private URL builders copy.
        val clientUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val brand = configuration.brand
        val httpClient = httpClient
        // The run label lets each catch clause below return a failed Result from the block instead
        // of leaving the method.
        val result: Result<MessageResponse> = run {
            val response = try {
                val userIdDeferred = getUserId()
                val cookieDeferred = getCookie()
                httpClient.post {
                    // This token uses Permission.DELETE, whereas the update methods use READ_WRITE
                    // tokens. A refresh failure is thrown out of the builder while post runs
                    // inside the try, so it reaches the catch clauses below.
                    val accessTokenDeferred = asAsync {
                        getRefreshToken(Permission.DELETE).tokenData.accessToken
                    }
                    contentType(ContentType.Application.Json)
                    setAuthKey(accessTokenDeferred.await())
                    // Here the expiry check comes after setAuthKey; the other methods that attach
                    // credentials run it before any credential is added.
                    checkIfRefreshTokenIsExpired()
                    setAuthCookie(cookieDeferred.await())
                    // This is the only request in this class that sets
                    // SEND_WITHOUT_REQUEST_ATTRIBUTE, and it sets it to false.
                    attributes.put(AttributesKeys.SEND_WITHOUT_REQUEST_ATTRIBUTE, false)
                    val userId = userIdDeferred.await()
                    setBody(
                        DeleteProfileRequest(
                            brand = brand,
                            email = form.email,
                            oneTimeCode = form.oneTimeCode
                        )
                    )
                    // The builder receives clientId, then userId, which fill its parameters named
                    // id and email. The resulting Route.PROFILE path is the same one used to read
                    // and update the profile, so only the POST method sets this call apart.
                    url {
                        buildDeleteProfileWithOneTimeCodeUrl(clientUrl, clientId, userId, this)
                    }
                }
            } catch (e: UnresolvedAddressException) {
                // UnresolvedAddressException, raised when the host name cannot be resolved, is
                // reported as NoInternetException.
                return@run Result.failure(NoInternetException())
            } catch (e: SerializationException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: JsonConvertException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: CancellationException) {
                // Cancellation is rethrown untouched, so coroutine cancellation never becomes a
                // failed Result.
                throw e
            } catch (e: BedrockException) {
                // BedrockException errors raised by the helpers leave run directly, so the
                // getOrElse below does not log them.
                throw e
            } catch (e: Exception) {
                // This catch-all must stay last, or it would capture the more specific exceptions
                // above; the original exception is kept as the cause.
                return@run Result.failure(UnknownErrorException(e))
            }
            // The body is decoded only for statuses in HttpStatusRange.SUCCESS; any other status
            // goes to handleHttpError with the whole response. Decoding sits outside the try, so a
            // body that fails to parse is thrown by body() directly instead of being mapped to
            // SerializationErrorException.
            if (response.status.value in HttpStatusRange.SUCCESS.range) {
                Result.success(response.body<MessageResponse>())
            } else {
                Result.failure(handleHttpError(response))
            }
        }
        // getOrElse logs the failure and rethrows it, so the caller receives either a
        // MessageResponse or an exception.
        return result.getOrElse {
            Logger.e(it) { "Error is: $it" }
            throw it
        }
    }

    /**
     * Reads the preferences with a GET built on a standalone HttpRequestBuilder and run through an
     * HttpStatement on the shared client. It attaches the session's stored read access token and
     * cookie rather than a freshly refreshed token.
     */
    override suspend fun getPreferences(category: PreferenceCategory?): GetPreferencesResponse {
        val configuration = clientProvider.configuration
        val clientId = configuration.clientId
        val clientUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val httpDispatcher = httpClient
        val result: Result<GetPreferencesResponse> = run {
            val httpResponse = try {
                // The user id is awaited before the builder is created; if resolving it fails, the
                // catch below handles that like a failure to send.
                val userId = getUserId().await()
                val httpRequestBuilder = HttpRequestBuilder()
                httpRequestBuilder.contentType(ContentType.Application.Json)
                // A null category adds no query parameter; otherwise it is sent as keyword, which
                // Ktor converts with toString, giving for example ?keyword=<category>.
                category?.let {
                    httpRequestBuilder.parameter("keyword", category)
                }
                httpRequestBuilder.checkIfRefreshTokenIsExpired()
                httpRequestBuilder.appendSession(
                    session.getUserReadAccessToken(),
                    session.getSessionCookie()
                )
                httpRequestBuilder.url {
                    buildGetPreferencesUrl(clientUrl, clientId, userId, this)
                }
                httpRequestBuilder.method = HttpMethod.Get
                val httpStatement = HttpStatement(
                    builder = httpRequestBuilder,
                    client = httpDispatcher
                )
                // execute without a block returns a response whose body has already been read, so
                // body() below can still decode it.
                httpStatement.execute()
            } catch (throwable: Exception) {
                // Failures while sending the request become failed results;
                // cancellation and Bedrock errors are rethrown as they are.
                return@run when (throwable) {
                    is UnresolvedAddressException -> Result.failure(NoInternetException())
                    is SerializationException, is JsonConvertException -> Result.failure(
                        SerializationErrorException(
                            cause = throwable
                        )
                    )

                    is CancellationException, is BedrockException -> throw throwable
                    else -> Result.failure(UnknownErrorException(cause = throwable))
                }
            }
            if (httpResponse.status.value in HttpStatusRange.SUCCESS.range) {
                Result.success(httpResponse.body<GetPreferencesResponse>())
            } else {
                Result.failure(handleHttpError(httpResponse))
            }
        }
        // onFailure only logs; getOrThrow then either returns the decoded preferences or throws
        // the same failure.
        result.onFailure { throwable ->
            Logger.e(throwable) { "Error is: ${throwable}" }
        }
        return result.getOrThrow()
    }

    // Reads the user id and tokens, builds the request, and maps request failures to results;
    // any failure is logged and thrown.
    override suspend fun getUserProfile(userId: String?): Result<GetProfileResponse> = run<Result<GetProfileResponse>> {
        val configuration = clientProvider.configuration
        val clientId = configuration.clientId
        val url = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val client = httpClient
        val response = try {
            // An explicit userId takes precedence over the session's user id. If both are null,
            // UserIdNotFoundException is thrown inside the try, so it passes through the same
            // catch clauses as a failure to send.
            val id = userId ?: session.getUserId() ?: throw UserIdNotFoundException()
            // prepareRequest builds an HttpStatement, and execute sends it at once.
            client.prepareRequest {
                contentType(ContentType.Application.Json)
                checkIfRefreshTokenIsExpired()
                val readJWT = session.getUserReadAccessToken()
                val cookie = session.getSessionCookie()
                appendSession(readJWT, cookie)
                // The builder's second and third arguments are clientId and the resolved id,
                // filling its parameters named id and descriptor in that order.
                url { buildGetUserProfileUrl(url, clientId, id, this) }
                method = HttpMethod.Get
            }.execute()
        } catch (throwable: UnresolvedAddressException) {
            return@run Result.failure(NoInternetException())
        } catch (throwable: SerializationException) {
            return@run Result.failure(SerializationErrorException(throwable))
        } catch (throwable: JsonConvertException) {
            return@run Result.failure(SerializationErrorException(throwable))
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: BedrockException) {
            throw throwable
        } catch (throwable: Exception) {
            return@run Result.failure(UnknownErrorException(throwable))
        }

        // A status outside the success range goes to handleHttpError; only a success range status
        // decodes GetProfileResponse.
        if (response.status.value !in HttpStatusRange.SUCCESS.range) {
            Result.failure(handleHttpError(response))
        } else {
            val result = response.body<GetProfileResponse>()
            Result.success(result)
        }
    }.onFailure { error ->
        Logger.e(throwable = error) { "Error is: $error" }
        // Because onFailure throws, any Result this method returns is a success, so callers must
        // handle errors as exceptions.
        throw error
    }

    /**
     * Searches for a user profile by their email address.
     *
     * The client configuration supplies the `clientId`, `brand` and `clientBaseUrl`
     * used for the request.
     *
     * @param email The email address of the user to find.
     * @return The [SearchProfileResponse] returned by the service.
     */
    override suspend fun searchProfileByEmail(email: String): SearchProfileResponse {
        // The e-mail is checked before the configuration is read or any request is built.
        email.validateEmail()
        val configuration = clientProvider.configuration
        val clientId = configuration.clientId
        val baseUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val brand = configuration.brand

        val result: Result<SearchProfileResponse> = run {
            // Transport and parsing failures of the request are mapped to service errors
            val response = try {
                // No user id, token or session cookie is attached; the request carries only the
                // e-mail and the brand in its body.
                httpClient.post {
                    contentType(ContentType.Application.Json)
                    setBody(SearchProfileByEmailRequest(email, brand))
                    // The builder receives clientId in its parameter named email, so the path
                    // comes from getPathParts(Route.SEARCH_PROFILE, clientId) and the searched
                    // e-mail travels only in the body.
                    url { buildSearchProfileUrl(baseUrl, clientId, this) }
                }
            } catch (e: UnresolvedAddressException) {
                return@run Result.failure(NoInternetException())
            } catch (e: SerializationException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: JsonConvertException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: CancellationException) {
                throw e
            } catch (e: BedrockException) {
                throw e
            } catch (e: Exception) {
                return@run Result.failure(UnknownErrorException(e))
            }

            if (response.status.value in HttpStatusRange.SUCCESS.range) {
                Result.success(response.body<SearchProfileResponse>())
            } else {
                Result.failure(handleHttpError(response))
            }
        }

        return result.getOrElse {
            Logger.e(it) { "Error is: $it" }
            throw it
        }
    }

    // Validates the form, patches the user's e-mail and stores the session returned by the server.
    // Any failure is logged and then thrown.
    override suspend fun updateEmail(form: UpdateEmailForm): Result<UpdateEmailResponse> {
        with(form) {
            // validateFields receives pairs of value and field name. After that, both e-mails are
            // format-checked, and all of this happens before the configuration is read or the
            // request is built.
            validateFields(
                oldEmail to "oldEmail",
                newEmail to "newEmail",
                password to "password",
            )
            listOf(oldEmail, newEmail).forEach { it.validateEmail() }
        }

        val config = clientProvider.configuration
        val boostSiteId = config.clientId
        val baseUrl = ClientBaseUrl.toClientUrl(config.clientBaseUrl)
        val brand = config.brand
        val httpClient = httpClient

        return run {
            val response = try {
                // The user id lookup starts before patch, and the read-write token is requested
                // inside the builder. The token is awaited before appendSession, and the user id
                // before the URL is built.
                val currentUserId = getUserId()

                httpClient.patch {
                    val readWriteToken = getReadWriteToken()
                    contentType(ContentType.Application.Json)
                    checkIfRefreshTokenIsExpired()
                    val sessionCookie = session.getSessionCookie()
                    appendSession(readWriteToken.await(), sessionCookie)

                    val userId = currentUserId.await()
                    url {
                        buildUpdateEmailUrl(baseUrl, boostSiteId, userId, this)
                    }

                    // The body is built by toRequest from the form together with the configured
                    // brand.
                    val request = form.toRequest(brand)
                    setBody(request)
                }
            } catch (e: UnresolvedAddressException) {
                return@run Result.failure(NoInternetException())
            } catch (e: SerializationException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: JsonConvertException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: CancellationException) {
                throw e
            } catch (e: BedrockException) {
                throw e
            } catch (e: Exception) {
                return@run Result.failure(UnknownErrorException(e))
            }

            if (response.status.value !in HttpStatusRange.SUCCESS.range) {
                return@run Result.failure(handleHttpError(response))
            }
            // On success the decoded accessData is converted with toSessionAccessData and passed
            // to createSession along with the response before the result is returned. A failure in
            // these steps is thrown out of run, so onFailure does not log it.
            val updateEmailResponse = response.body<UpdateEmailResponse>()
            val updatedSessionData = updateEmailResponse.accessData.toSessionAccessData()
            createSession(response, updatedSessionData)

            Result.success(updateEmailResponse)
        }.onFailure {
            Logger.e(it) { "Error is: $it" }
            throw it
        }
    }

    /**
     * Replaces the user's login email using the verification code they received.
     *
     * On success, the [UpdateEmailResponse.accessData] returned by the backend is used to
     * create a new session, so the caller does not need to manually update local session state.
     *
     * @param form The [UpdateEmailWithCodeForm] containing the old email, new email address, and the passcode.
     * @return The [UpdateEmailResponse] containing the new session's [UpdateEmailResponse.accessData].
     * Any failure is logged and thrown.
     */
    override suspend fun updateEmailWithCode(
        form: UpdateEmailWithCodeForm,
    ): UpdateEmailResponse {
        // Mirrors the checks in updateEmail, with passcode in place of password.
        validateFields(
            form.oldEmail to "oldEmail",
            form.newEmail to "newEmail",
            form.passcode to "passcode",
        )
        form.oldEmail.validateEmail()
        form.newEmail.validateEmail()

        val clientProvider = clientProvider
        val configuration = clientProvider.configuration
        val clientId = configuration.clientId
        val clientUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        val brand = configuration.brand

        val client = httpClient

        val result: Result<UpdateEmailResponse> = run {
            // Only the request itself is mapped to typed failures; reading the body is not.
            val response = try {
                val userIdDeferred = getUserId()
                // Because apply is inline, the suspend calls and awaits inside it can run while
                // the request is being built.
                val requestBuilder = HttpRequestBuilder().apply {
                    val readWriteToken = getReadWriteToken()
                    contentType(ContentType.Application.Json)
                    checkIfRefreshTokenIsExpired()
                    val sessionCookie = session.getSessionCookie()
                    appendSession(readWriteToken.await(), sessionCookie)
                    val userId = userIdDeferred.await()
                    // This is the same Route.UPDATE_EMAIL URL that updateEmail uses, and both send
                    // PATCH, so the two methods differ only in the body they send.
                    url { buildUpdateEmailWithCodeUrl(clientUrl, clientId, userId, this) }
                    val request = form.toRequest(brand)
                    setBody(request)
                    method = HttpMethod.Patch
                }
                // client.request sends the builder with the method already set on it.
                client.request(requestBuilder)
            } catch (e: UnresolvedAddressException) {
                return@run Result.failure(NoInternetException())
            } catch (e: SerializationException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: JsonConvertException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: CancellationException) {
                throw e
            } catch (e: BedrockException) {
                throw e
            } catch (
                @Suppress("TooGenericExceptionCaught")
                e: Exception,
            ) {
                return@run Result.failure(UnknownErrorException(e))
            }

            if (response.status.value !in HttpStatusRange.SUCCESS.range) {
                Result.failure(handleHttpError(response))
            } else {
                val body = response.body<UpdateEmailResponse>()
                val accessData = body.accessData.toSessionAccessData()
                // createSession runs before Result.success, so a session is stored only after the
                // body has decoded. A failure while decoding or in createSession is thrown out of
                // run, bypassing the log below.
                createSession(response, accessData)
                Result.success(body)
            }
        }

        return result.getOrElse {
            Logger.e(it) { "Error is: $it" }
            throw it
        }
    }

    /**
     * Sends the preferences as a PATCH request. Transport and serialization failures are
     * returned as failed results; any failure is logged and then thrown.
     */
    override suspend fun updatePreferences(data: UpdatePreferencesData): Result<MessageResponse> {
        val conf = clientProvider.configuration
        val clientId = conf.clientId
        val url = ClientBaseUrl.toClientUrl(conf.clientBaseUrl)
        val brand = conf.brand

        val result: Result<MessageResponse> = run {
            val response = try {
                val req = HttpRequestBuilder()

                // Both lookups start before either is awaited; the token is awaited for
                // setAuthKey, and the user id only when the URL is built.
                val rwToken = getReadWriteToken()
                val userId = getUserId()

                req.checkIfRefreshTokenIsExpired()
                req.contentType(ContentType.Application.Json)
                // Only the auth key is set here; unlike the other update methods, this one
                // attaches no session cookie.
                req.setAuthKey(rwToken.await())

                // The body is built by toRequest from the data together with the configured brand.
                // Ktor applies the builder's settings when the request is sent, so setting the
                // body before the URL changes nothing.
                req.setBody(data.toRequest(brand))

                val userIdValue = userId.await()
                req.url { buildUpdatePreferencesUrl(url, clientId, userIdValue, this) }

                req.method = HttpMethod.Patch
                // The HttpStatement sends the builder through the shared httpClient, and execute
                // returns the response with its body already read.
                HttpStatement(req, httpClient).execute()
            } catch (e: UnresolvedAddressException) {
                return@run Result.failure(NoInternetException())
            } catch (e: SerializationException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: JsonConvertException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: CancellationException) {
                throw e
            } catch (e: BedrockException) {
                throw e
            } catch (e: Exception) {
                return@run Result.failure(UnknownErrorException(e))
            }

            if (response.status.value in HttpStatusRange.SUCCESS.range) {
                Result.success(response.body<MessageResponse>())
            } else {
                Result.failure(handleHttpError(response))
            }
        }

        // exceptionOrNull is null on success, so a successful Result is returned as it is; a
        // failure is logged and thrown.
        val error = result.exceptionOrNull() ?: return result
        Logger.e(error) { "Error is: $error" }
        throw error
    }

    // Refreshes the token, attaches the session and sends a PATCH with the profile map;
    // the outcome is a MessageResponse, any failure is logged and thrown.
    override suspend fun updateProfile(profile: Map<ProfileField, String>): MessageResponse {
        val configuration = clientProvider.configuration
        val audience = configuration.clientId
        val baseUrl = ClientBaseUrl.toClientUrl(configuration.clientBaseUrl)
        // The user id is awaited before run and outside any try, so a failure in resolving it is
        // neither mapped to a service error nor logged here.
        val userId = getUserId().await()
        val client = httpClient
        val result: Result<MessageResponse> = run {
            val response = try {
                client.patch {
                    // A READ_WRITE token is obtained through getRefreshToken inside the builder,
                    // and its access token is attached together with the session cookie.
                    val tokenResponse = getRefreshToken(Permission.READ_WRITE)
                    contentType(ContentType.Application.Json)
                    checkIfRefreshTokenIsExpired()
                    val bearerTokenValue = tokenResponse.tokenData.accessToken
                    val sessionCookie = session.getSessionCookie()
                    appendSession(bearerTokenValue, sessionCookie)
                    url { buildUpdateProfileUrl(baseUrl, audience, userId, this) }
                    // The map is the whole body, so only the fields present in it are sent; an
                    // empty map is still sent as a PATCH.
                    setBody(profile)
                }
            } catch (e: UnresolvedAddressException) {
                return@run Result.failure(NoInternetException())
            } catch (e: SerializationException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: JsonConvertException) {
                return@run Result.failure(SerializationErrorException(e))
            } catch (e: CancellationException) {
                throw e
            } catch (e: BedrockException) {
                throw e
            } catch (e: Exception) {
                return@run Result.failure(UnknownErrorException(e))
            }
            if (response.status.value in HttpStatusRange.SUCCESS.range) {
                Result.success(response.body<MessageResponse>())
            } else {
                Result.failure(handleHttpError(response))
            }
        }
        return result.getOrElse {
            Logger.e(it) { "Error is: $it" }
            throw it
        }
    }

    /**
     * Copies only protocol and host from the ClientUrl, then appends each part returned by
     * getPathParts(Route.PROFILE, id, descriptor). Callers pass clientId as id and the user id as
     * descriptor, so clientId c1 and user u9 give the parts for (PROFILE, c1, u9), in the order
     * returned.
     */
    private fun buildGetUserProfileUrl(
        url: ClientUrl,
        id: String,
        descriptor: String,
        it: URLBuilder,
    ) {
        it.apply {
            protocol = url.protocol
            host = url.host

            // appendEncodedPathSegments does not percent-encode the parts, so an id containing
            // reserved characters is appended as given.
            getPathParts(Route.PROFILE, id, descriptor).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }

    /**
     * Builds the same URL as buildGetUserProfileUrl; updateProfile sends PATCH to it.
     */
    private fun buildUpdateProfileUrl(
        url: ClientUrl,
        id: String,
        descriptor: String,
        it: URLBuilder,
    ) {
        it.apply {
            protocol = url.protocol
            host = url.host

            getPathParts(Route.PROFILE, id, descriptor).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }

    /**
     * Receives the client id through the parameter named email, so the path is
     * getPathParts(Route.SEARCH_PROFILE, clientId).
     */
    private fun buildSearchProfileUrl(
        url: ClientUrl,
        email: String,
        it: URLBuilder,
    ) {
        it.apply {
            protocol = url.protocol
            host = url.host

            getPathParts(Route.SEARCH_PROFILE, email).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }

    /**
     * Builds the same Route.PROFILE path as the profile read and update; its email parameter
     * receives the user id from deleteProfileWithOneTimeCode.
     */
    private fun buildDeleteProfileWithOneTimeCodeUrl(
        url: ClientUrl,
        id: String,
        email: String,
        it: URLBuilder,
    ) {
        it.apply {
            protocol = url.protocol
            host = url.host

            getPathParts(Route.PROFILE, id, email).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }

    /**
     * getPreferences sends GET to this URL, and updatePreferences sends PATCH to the identical URL
     * built by buildUpdatePreferencesUrl.
     */
    private fun buildGetPreferencesUrl(
        url: ClientUrl,
        id: String,
        descriptor: String,
        it: URLBuilder,
    ) {
        it.apply {
            protocol = url.protocol
            host = url.host

            getPathParts(Route.PREFERENCE_PROFILE, id, descriptor).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }

    /**
     * Same path as buildGetPreferencesUrl, with clientId as id and the user id as descriptor.
     */
    private fun buildUpdatePreferencesUrl(
        url: ClientUrl,
        id: String,
        descriptor: String,
        it: URLBuilder,
    ) {
        it.apply {
            protocol = url.protocol
            host = url.host

            getPathParts(Route.PREFERENCE_PROFILE, id, descriptor).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }

    /**
     * Forces a refresh of the READ_WRITE token by passing forceRefresh as true. runCatching turns
     * the error that getRefreshToken logs and throws into a failed Result, making this the only
     * method here that returns its failure.
     */
    override suspend fun refreshEntitlements(): Result<RefreshTokenResponse> = runCatching {
        getRefreshToken(
            Permission.READ_WRITE,
            true,
        )
    }

    /**
     * Used by updateEmail; builds getPathParts(Route.UPDATE_EMAIL, clientId, userId) from the
     * caller's arguments.
     */
    private fun buildUpdateEmailUrl(
        url: ClientUrl,
        id: String,
        descriptor: String,
        urlBuilder: URLBuilder,
    ) {
        urlBuilder.apply {
            protocol = url.protocol
            host = url.host

            getPathParts(Route.UPDATE_EMAIL, id, descriptor).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }

    /**
     * Builds the same URL as buildUpdateEmailUrl; updateEmailWithCode is its only caller.
     */
    private fun buildUpdateEmailWithCodeUrl(
        url: ClientUrl,
        id: String,
        descriptor: String,
        urlBuilder: URLBuilder,
    ) {
        urlBuilder.apply {
            protocol = url.protocol
            host = url.host

            getPathParts(Route.UPDATE_EMAIL, id, descriptor).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }
}
