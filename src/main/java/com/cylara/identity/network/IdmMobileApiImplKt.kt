package com.cylara.identity.network

import com.cylara.identity.format
import com.cylara.identity.network.responses.Profile

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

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
