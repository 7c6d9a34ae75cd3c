/*
 * Parses a base URL string into a scheme and a host body, and converts that into a ClientUrl with
 * a ktor URLProtocol. Only http and https are accepted, and every rejection throws
 * InvalidBaseUrlException.
 */
package com.dalvolia.bedrock.v4.config

import com.dalvolia.bedrock.v4.core.failure.InvalidBaseUrlException
import io.ktor.http.URLProtocol
import kotlinx.serialization.Serializable

@Serializable
data class ClientBaseUrl(val schema: String, val urlBody: String) {
    companion object {
        fun createFromString(baseUrl: String): ClientBaseUrl {
            val protocol = baseUrl.substringBefore("://", missingDelimiterValue = "")
            if (protocol.isBlank()) {
                throw InvalidBaseUrlException()
            } else if (protocol != "http" && protocol != "https") {
                throw InvalidBaseUrlException()
            }

            val urlBody = if (baseUrl.endsWith("/")) {
                baseUrl.trim().substringAfter("://").removeSuffix("/")
            } else {
                baseUrl.trim().substringAfter("://")
            }
            if (urlBody.isBlank()) {
                throw InvalidBaseUrlException("Base URL is not valid")
            }
            return ClientBaseUrl(protocol, urlBody)
        }

        private fun toURLProtocol(schema: String): URLProtocol {
            return when (schema) {
                "http" -> URLProtocol.HTTP
                "https" -> URLProtocol.HTTPS
                else -> throw InvalidBaseUrlException("Unsupported protocol: $schema")
            }
        }

        /**
         * The schema is checked again here because a ClientBaseUrl can also be constructed or
         * deserialized directly.
         */
        fun toClientUrl(url: ClientBaseUrl): ClientUrl {
            val protocol = toURLProtocol(url.schema)
            return ClientUrl(protocol = protocol, host = url.urlBody)
        }
    }
}
