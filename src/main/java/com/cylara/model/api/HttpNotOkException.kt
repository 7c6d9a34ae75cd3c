package com.cylara.model.api

/**
 * Thrown when an HTTP response is not OK.
 */
class HttpNotOkException(message: String) : ApiException(message)
