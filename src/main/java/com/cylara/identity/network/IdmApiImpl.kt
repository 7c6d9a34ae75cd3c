/*
 * Assembles request headers and URL paths for password and third-party sign-in, registration and
 * profile calls, and leaves the requests themselves to subclasses. Every header builder mixes in
 * getCommonHeaders, so each call makes a new makeUUID transaction reference and adds the brand
 * from the context. handleSessionResult writes the session token and profile into storage.
 * getProfileHeaders then reads the token back from storage.
 */
package com.cylara.identity.network

import com.cylara.identity.IDMContext
import com.cylara.identity.model.ThirdPartyType
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.Session

internal abstract class IdmApiImpl(private val context: IDMContext, private val idmStorage: IdmStorage) : IdmApi {

    /**
     * The opt-in flag is sent as the string "true" or "false".
     */
    private fun getCommonSessionHeaders(vppaOptIn: Boolean): Map<String, String> = mapOf(
        "vppa_re_opt_in" to vppaOptIn.toString()
    )

    /**
     * Called once per header set, so each request gets its own transaction reference.
     */
    fun getCommonHeaders(): Map<String, String> = mapOf(
        "idm_tx_ref" to makeUUID(),
        "X-IDM-Brand-Source" to context.brand
    )

    protected val ThirdPartyType.getRegistrationUrlPath: String
        get() = when (this) {
            ThirdPartyType.FACEBOOK -> "api/2021-08/profile/facebook/register"
            ThirdPartyType.APPLE -> "api/2021-08/profile/apple/register"
            ThirdPartyType.GOOGLE -> "api/2021-08/profile/google/register"
        }

    protected val ThirdPartyType.getSessionUrlPath: String
        get() = when (this) {
            ThirdPartyType.FACEBOOK -> "api/2021-08/profile/facebook/session"
            ThirdPartyType.APPLE -> "api/2021-08/profile/apple/session"
            ThirdPartyType.GOOGLE -> "api/2021-08/profile/google/session"
        }

    /**
     * A GET adds the bypass flag only when storage asks for it. Any other request sends currentRev
     * under X-IDM-Update-Rev, and that value may be null. The session token entry holds whatever
     * storage currently has.
     */
    fun getProfileHeaders(isForGet: Boolean, currentRev: String? = null): Map<String, Any?> {
        return mutableMapOf<String, Any?>("session_token" to idmStorage.sessionToken).apply {
            putAll(getCommonHeaders())
            if (isForGet) {
                if (idmStorage.shouldBypassVPPA) {
                    put("X-IDM-Bypass-Vppa", true)
                }
            } else {
                put("X-IDM-Update-Rev", currentRev)
            }
        }
    }

    /**
     * Credentials go in headers next to the opt-in flag and the common headers.
     */
    fun getSessionHeaders(
        email: String,
        password: String,
        vppaOptIn: Boolean,
    ): Map<String, Any?> = mutableMapOf<String, Any?>(
        "X-IDM-Username" to email,
        "X-IDM-Password" to password
    ).apply {
        putAll(getCommonSessionHeaders(vppaOptIn))
        putAll(getCommonHeaders())
    }

    /**
     * Builds on the register headers and adds only the opt-in flag, so both calls share the token
     * and client-type rules.
     */
    fun getThirdPartyGetSessionHeaders(
        thirdPartyType: ThirdPartyType,
        idToken: String,
        vppaOptIn: Boolean,
    ): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
        putAll(getThirdPartyRegisterHeaders(thirdPartyType, idToken))
        putAll(getCommonSessionHeaders(vppaOptIn))
    }

    fun getThirdPartyRegisterHeaders(
        thirdPartyType: ThirdPartyType,
        idToken: String,
    ): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
        put("idmVersion", "v2")
        putAll(getCommonHeaders())
        // Facebook sends the token under the name from getFacebookTokenHeaderName. Apple and
        // Google use id_token, and only Google also sends the client type from the context.
        when (thirdPartyType) {
            ThirdPartyType.FACEBOOK -> put(getFacebookTokenHeaderName(), idToken)
            else -> {
                put("id_token", idToken)
                if (thirdPartyType == ThirdPartyType.GOOGLE) {
                    put("client_type", context.googleClientType)
                }
            }
        }
    }

    /**
     * Saves the token and profile before returning them, so later getProfileHeaders calls send
     * this token.
     */
    fun handleSessionResult(
        profile: Profile,
        tokenId: String
    ): Session {
        idmStorage.sessionToken = tokenId
        idmStorage.profile = profile
        return Session(
            profile = profile,
            token = tokenId
        )
    }

    companion object
}
