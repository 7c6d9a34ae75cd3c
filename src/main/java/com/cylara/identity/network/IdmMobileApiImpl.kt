/*
 * Sends IDM requests with a Ktor OkHttp client and turns each answer into a Response. Every
 * request goes through call(), which joins the path to forgeRockUrl, sends the header values as
 * text and attaches an optional JSON body. It maps the outcome: a thrown request becomes
 * NetworkError, a status outside 2xx or a body code of 400 or more becomes ServerError, and an
 * unreadable body becomes ResponseFormatError. Otherwise the per-request reader's result is
 * wrapped in ServerOk with the transaction reference. Requests that return a session share
 * session(), and header maps come from the inherited IdmApiImpl helpers.
 */
package com.cylara.identity.network

import co.touchlab.kermit.Logger
import com.cylara.identity.IDMContext
import com.cylara.identity.coordinators.IdmAddress
import com.cylara.identity.coordinators.IdmRegistration
import com.cylara.identity.ext.UpdateOperation
import com.cylara.identity.format
import com.cylara.identity.model.ThirdPartyType
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.Session

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Adds the pairs in map order. call() has already dropped null values and turned the rest into
 * text.
 */
private fun HttpRequestBuilder.addHeaders(commonHeaders: Map<String, String>) {
    for ((key, value) in commonHeaders) {
        header(key, value)
    }
}

/**
 * Each of these throws if the expected key is missing or the value is not an object, which turns a
 * malformed response into an exception.
 */
private fun JsonElement.getProfile(): Profile =
    format.decodeFromJsonElement<Profile>(jsonObject["profile"]!!)

private fun JsonElement.getResetPasswordTokenId(): String =
    jsonObject["passwordreset"]!!.jsonObject["token"]!!.jsonPrimitive.content

/**
 * Reads session.tokenId as text, for example {"session":{"tokenId":"x"}} gives "x".
 */
private fun JsonElement.getTokenId(): String =
    jsonObject["session"]!!.jsonObject["tokenId"]!!.jsonPrimitive.content

/**
 * Facebook sends an access token rather than an id token, under its own header name.
 */
internal fun getFacebookTokenHeaderName(): String = "access_token"

/**
 * The IDM calls over HTTP, against context.forgeRockUrl. An answer that is not a 2xx, or whose body
 * carries an error code, is a ServerError; its description names the error type.
 */
internal class IdmMobileApiImpl(
    private val logger: Logger,
    private val context: IDMContext,
    private val idmStorage: IdmStorage,
) : IdmApiImpl(context, idmStorage), IdmMobileApi {

    /**
     * With expectSuccess off, answers outside 2xx come back as responses instead of exceptions, so
     * call() can read their error bodies.
     */
    private val client = HttpClient(OkHttp) { expectSuccess = false }

    /**
     * read runs only for a successful answer. Anything it throws, such as a missing key, ends as
     * ResponseFormatError.
     */
    private suspend fun <T> call(
        method: HttpMethod,
        path: String,
        headers: Map<String, Any?>,
        body: JsonElement? = null,
        read: (JsonElement) -> T
    ): Response<T> {
        val response = try {
            // trimEnd prevents a doubled slash: a base of "base/" and the path "api/x" give
            // "base/api/x".
            client.request(context.forgeRockUrl.trimEnd('/') + "/" + path) {
                this.method = method
                // Null header values are dropped and the rest go through toString, so a Boolean is
                // sent as "true".
                addHeaders(headers.filterValues { it != null }.mapValues { it.value.toString() })
                body?.let { contentType(ContentType.Application.Json); setBody(it.toString()) }
            }
        } catch (e: Exception) {
            logger.e(e) { "$method $path failed" }
            return NetworkError(e)
        }
        // Prefers the server's idm_tx_ref header, then the one sent with the request, if any.
        val txRef = response.headers["idm_tx_ref"] ?: headers["idm_tx_ref"]?.toString()
        return try {
            // A blank body counts as an empty object. A success body must parse, or the answer
            // becomes ResponseFormatError. An error body that is not a JSON object is replaced by
            // an empty one, so the HTTP status can still supply the message.
            val json = response.bodyAsText().let {
                if (it.isBlank()) JsonObject(emptyMap())
                else if (response.status.isSuccess()) format.parseToJsonElement(it)
                else runCatching { format.parseToJsonElement(it).jsonObject }.getOrDefault(JsonObject(emptyMap()))
            }
            // A code is read only from a top-level object whose code is an integer. Status 200
            // with {"code":401} is therefore still treated as an error.
            val code = (json as? JsonObject)?.get("code")?.jsonPrimitive?.intOrNull
            if (!response.status.isSuccess() || (code != null && code >= 400)) {
                // Each value falls back in turn: the message to the status text, the description
                // to the message, the code to the status number, and traceId to "none". For
                // example, a 404 with a blank body gives the message and description "Not Found"
                // and the code 404.
                val message = json.jsonObject["message"]?.jsonPrimitive?.content ?: response.status.description
                val description = json.jsonObject["description"]?.jsonPrimitive?.content ?: message
                ServerError(
                    errorType = serverErrorTypeFromDescription(description),
                    message = message,
                    description = description,
                    code = code ?: response.status.value,
                    traceId = json.jsonObject["traceId"]?.jsonPrimitive?.content ?: "none"
                )
            } else {
                // read runs inside the try, so a missing key in a 2xx body becomes
                // ResponseFormatError.
                ServerOk(txRef, read(json))
            }
        } catch (e: Exception) {
            logger.e(e) { "$method $path: unreadable answer" }
            ResponseFormatError(e)
        }
    }

    /**
     * mail and password are left out when null. The other five fields are always written, as JSON
     * null when missing.
     */
    private fun registrationBody(
        email: String?, password: String?, firstName: String?, lastName: String?,
        gender: String?, yearOfBirth: Int?, zipCode: String?
    ) = buildJsonObject {
        email?.let { put("mail", it) }
        password?.let { put("password", it) }
        put("givenName", firstName)
        put("sn", lastName)
        put("gender", gender)
        put("birthYear", yearOfBirth)
        put("serviceZip", zipCode)
    }

    /**
     * The body must contain both the profile and session.tokenId; if either is missing, the answer
     * is a ResponseFormatError instead of a session.
     */
    private suspend fun session(path: String, headers: Map<String, Any?>) =
        call(HttpMethod.Post, path, headers) { handleSessionResult(it.getProfile(), it.getTokenId()) }

    /**
     * A null e-mail, password or id token is sent as an empty string.
     */
    override suspend fun login(address: IdmAddress): Response<Session> = when (address) {
        is IdmAddress.Email -> session(
            "api/2021-08/profile/session",
            getSessionHeaders(address.email.orEmpty(), address.password.orEmpty(), address.vppaOptIn)
        )
        is IdmAddress.ThirdParty -> when (address.type) {
            ThirdPartyType.APPLE -> getSessionApple(address.idToken.orEmpty(), address.vppaOptIn)
            ThirdPartyType.FACEBOOK -> getSessionFacebook(address.idToken.orEmpty(), address.vppaOptIn)
            ThirdPartyType.GOOGLE -> getSessionGoogle(address.idToken.orEmpty(), address.vppaOptIn)
        }
    }

    override suspend fun register(
        email: String?, password: String?, firstName: String?, lastName: String?,
        gender: String?, yearOfBirth: Int?, zipCode: String?
    ): Response<Profile> = call(
        HttpMethod.Post, "api/2021-08/profile/register", getCommonHeaders(),
        registrationBody(email, password, firstName, lastName, gender, yearOfBirth, zipCode)
    ) { it.getProfile() }

    /**
     * The path and headers come from the provider type. Password is passed as null, so the body
     * never contains one.
     */
    override suspend fun register(registration: IdmRegistration): Response<Profile> = with(registration) {
        call(
            HttpMethod.Post, type.getRegistrationUrlPath, getThirdPartyRegisterHeaders(type, idToken.orEmpty()),
            registrationBody(email, null, name, lastName, gender, year, zip)
        ) { it.getProfile() }
    }

    override suspend fun getSessionApple(idToken: String, vppaOptIn: Boolean) =
        session(ThirdPartyType.APPLE.getSessionUrlPath, getThirdPartyGetSessionHeaders(ThirdPartyType.APPLE, idToken, vppaOptIn))

    override suspend fun getSessionFacebook(idToken: String, vppaOptIn: Boolean) =
        session(ThirdPartyType.FACEBOOK.getSessionUrlPath, getThirdPartyGetSessionHeaders(ThirdPartyType.FACEBOOK, idToken, vppaOptIn))

    override suspend fun getSessionGoogle(idToken: String, vppaOptIn: Boolean) =
        session(ThirdPartyType.GOOGLE.getSessionUrlPath, getThirdPartyGetSessionHeaders(ThirdPartyType.GOOGLE, idToken, vppaOptIn))

    override suspend fun getProfile(): Response<Profile> =
        call(HttpMethod.Get, "api/2021-08/profile", getProfileHeaders(isForGet = true)) { it.getProfile() }

    /**
     * The body is the operations as a JSON array, for example
     * [{"operation":"replace","field":"/sn","value":"B"}].
     */
    override suspend fun updateProfile(operations: List<UpdateOperation>, currentRev: String?): Response<Profile> =
        call(
            HttpMethod.Patch, "api/2021-08/profile", getProfileHeaders(isForGet = false, currentRev),
            format.encodeToJsonElement(operations)
        ) { it.getProfile() }

    /**
     * The reader ignores the body, so any successful answer gives Unit.
     */
    override suspend fun sendPasswordResetEmail(email: String): Response<Unit> =
        call(HttpMethod.Post, "api/2021-08/password/reset", getCommonHeaders(), buildJsonObject { put("mail", email) }) { }

    /**
     * The token and code go as headers, not in the body. The reset token is read from
     * passwordreset.token.
     */
    override suspend fun getPasswordResetToken(token: String, code: String): Response<String> =
        call(HttpMethod.Post, "api/2021-08/password/reset/token", getCommonHeaders() + mapOf("token" to token, "code" to code)) {
            it.getResetPasswordTokenId()
        }

    /**
     * The new password goes in the X-IDM-Password header, and the answer is read like a login's,
     * giving a session.
     */
    override suspend fun createNewPassword(resetToken: String, code: String, newPassword: String): Response<Session> =
        session(
            "api/2021-08/password/reset/new",
            getCommonHeaders() + mapOf("token" to resetToken, "code" to code, "X-IDM-Password" to newPassword)
        )
}
