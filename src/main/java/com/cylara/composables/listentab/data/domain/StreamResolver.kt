package com.cylara.composables.listentab.data.domain

/**
 * The results are typed Any, so callers have to cast them to the concrete type.
 */
interface StreamResolver {
    suspend fun fetchData(): Any

    suspend fun fetchUrls(guideId: String): Any
}
