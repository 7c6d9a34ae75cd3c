@file:JvmName("SearchResultUseCaseKt")

package com.cylara.usecases

/**
 * Set up for search by id
 */
fun byId(id: String): SearchSelector.ById {
    // Pair with byQuery to build the selector lambda passed to SearchResultUseCase.
    return SearchSelector.ById(id)
}

/**
 * Set up for search by query
 */
fun byQuery(query: String): SearchSelector.ByQuery {
    return SearchSelector.ByQuery(query)
}
