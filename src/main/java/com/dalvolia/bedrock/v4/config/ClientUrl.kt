/*
 * Holds a protocol and host, as produced by ClientBaseUrl.toClientUrl.
 */
package com.dalvolia.bedrock.v4.config

import io.ktor.http.URLProtocol

data class ClientUrl(val protocol: URLProtocol, val host: String)
