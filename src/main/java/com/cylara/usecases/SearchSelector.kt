package com.cylara.usecases

/**
 * What SearchResultUseCase searches for: a text query, or an item id.
 */
sealed class SearchSelector {
    class ByQuery(val query: String) : SearchSelector()
    class ById(val id: String) : SearchSelector()
}
