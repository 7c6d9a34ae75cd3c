package com.cylara.model.api

/**
 * Base exception for all known API-related errors.
 *
 * @param message descriptive text of failure condition
 * @param wrapped optional wrapped exception
 */
open class ApiException(message: String, wrapped: Throwable?=null) : RuntimeException(message, wrapped)
