package com.cylara.model.api

/**
 * Thrown for an empty API response.
 *
 * @param message descriptive text of failure condition
 */
class EmptyResponseException(message: String) : ApiException(message)
