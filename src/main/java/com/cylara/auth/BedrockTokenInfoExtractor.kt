/*
 * Reads the entitlements claim from a JWT access token and returns it as pretty-printed JSON. It
 * returns null if the token is null, blank or undecodable, or has no entitlements.
 */
package com.cylara.auth

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

object BedrockTokenInfoExtractor {
    private val prettyJson = Json { prettyPrint = true }

    fun extractEntitlements(accessToken: String?): String? {
        if (accessToken.isNullOrBlank()) return null

        return runCatching { JWTDecoder(accessToken) }
            .getOrNull()
            ?.entitlements
            ?.let { prettyPrint(it) }
    }

    private fun prettyPrint(element: JsonElement): String {
        // If pretty encoding throws, the result falls back to the element's compact toString form.
        return runCatching { prettyJson.encodeToString(JsonElement.serializer(), element) }
            .getOrElse { element.toString() }
    }
}
