package com.cylara.model.api

/**
 * Thrown when requested data is not found.
 *
 * @param message descriptive text of failure condition
 */
class DataNotFoundException(message: String) : ApiException(message)
