package com.cylara.model.api

/**
 * Thrown for an empty API call.
 *
 * @param message descriptive text of failure condition
 */
class EmptyCallException(message : String) : ApiException(message)
