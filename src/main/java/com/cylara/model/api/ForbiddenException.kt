package com.cylara.model.api

/**
 * The feed URL answered 403.
 */
class ForbiddenException(message: String) : ApiException(message)
