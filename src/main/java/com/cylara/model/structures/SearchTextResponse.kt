package com.cylara.model.structures

/**
 * One page of a text search.
 */
class SearchTextResponse : ApiResponse() {
    var items: List<ContentItem?>? = null
        private set
    var pagination: Pagination? = null
        private set

    class Pagination {
        var totalItems: Int? = null
            private set
    }
}
