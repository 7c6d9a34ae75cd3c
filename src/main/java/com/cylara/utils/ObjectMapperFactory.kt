package com.cylara.utils

import com.cylara.injection.AppModule
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * The app's JSON mapper: the one configured in [AppModule.objectMapper], shared for reading and
 * writing.
 */
object ObjectMapperFactory {
    fun create(): ObjectMapper = AppModule.objectMapper
}
