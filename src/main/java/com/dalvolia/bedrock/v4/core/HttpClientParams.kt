/*
 * Groups the HTTP engine, logging flag, user agent and a function that returns the client secret.
 */
package com.dalvolia.bedrock.v4.core

import io.ktor.client.engine.HttpClientEngine

data class HttpClientParams (
    val engine: HttpClientEngine,
    val enableLogging: Boolean,
    val userAgent: String,
    val clientSecretFactory: () -> String
)
