package com.cylara.auth

import android.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Reads the claims of a JSON web token's payload (the middle, base64url part); the signature is
 * not checked. Throws for a token that is not three dot-separated parts or whose payload is not
 * JSON.
 */
class JWTDecoder(token: String) {
    val payload: JsonObject = run {
        val parts = token.split(".")
        require(parts.size == 3) { "A JWT has three parts" }
        val json = String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
        Json.parseToJsonElement(json).jsonObject
    }

    /** The entitlements claim of an account access token, if any. */
    val entitlements: JsonElement? get() = payload["entitlements"]

    /** A string claim, or null when the claim is missing or not a string. */
    fun getAsString(name: String): String? = (payload[name] as? JsonPrimitive)?.takeIf { it.isString }?.content
}
