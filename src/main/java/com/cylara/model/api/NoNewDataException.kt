package com.cylara.model.api

/**
 * Used to indicate that the api request has been successful but there is no new data since last one
 */
class NoNewDataException(message: String) : ApiException(message)
