/*
 * Decodes the middle (payload) segment of a three-part JWT from URL-safe Base64 into
 * JWTAccessTokenPayload, and judges expiry by comparing the current time in whole epoch seconds
 * with the payload's exp claim.
 */
package com.dalvolia.bedrock.v4.core.util

import co.touchlab.kermit.Logger
import com.dalvolia.bedrock.v4.client.jsonConfig
import com.dalvolia.bedrock.v4.session.model.JWTAccessTokenPayload
import kotlin.io.encoding.Base64
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Implementation of [InternalAccessJWTDecoder].
 */
class InternalAccessJWTDecoderImpl : InternalAccessJWTDecoder {

    /**
     * Decodes Jwt
     *
     * Returns an empty payload if the token is malformed.
     */
    override fun decodeJwt(jwt: String): JWTAccessTokenPayload {
        val parts = jwt.split(".")

        return try {
            // A token shaped like "a.b.c" passes this check, while "a.b" or "a.b.c.d" ends in the
            // empty payload.
            if (parts.size != 3) {
                throw IllegalArgumentException("Invalid JWT format")
            }
            // Accepts payload segments with or without trailing '=' padding.
            val urlSafeFormat = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT_OPTIONAL)
            val payload = urlSafeFormat.decode(parts[1]).decodeToString()
            val json = jsonConfig
            json.decodeFromString<JWTAccessTokenPayload>(payload)
        } catch (e: IllegalArgumentException) {
            // Bad Base64 also lands here, as does a kotlinx.serialization SerializationException,
            // which is a subclass of IllegalArgumentException.
            Logger.e("Error is: ${e.message}", e)
            return JWTAccessTokenPayload()
        }
    }

    /**
     * Checks if jwt has expired based on its `exp` claim
     */
    override fun isExpired(payload: JWTAccessTokenPayload): Boolean {
        val timeNow = timeNow()
        val expiration = expiration(payload)
        // Equal values count as expired, so a token whose exp equals the current second is already
        // expired.
        return timeNow >= expiration
    }

    private fun timeNow() =
        Instant.fromEpochSeconds(Clock.System.now().epochSeconds)

    private fun expiration(payload: JWTAccessTokenPayload): Instant =
        Instant.fromEpochSeconds(payload.exp.toLong())

}
