package com.cylara.model.api

/**
 * Thrown if a JSON parsing error occurs.
 *
 * @param message descriptive text of failure condition
 * @param wrapped optional wrapped exception
 */
class ApiJsonParseException(message: String, wrapped: Throwable?=null) : ApiException(message, wrapped)
