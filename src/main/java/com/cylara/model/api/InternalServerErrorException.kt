package com.cylara.model.api

/**
 * The feed URL answered 500.
 */
class InternalServerErrorException(message: String) : ApiException(message)
