package com.cylara.model.structures

/**
 * Answer of the content API's search (by id or by url): the items found.
 */
class SearchResponse : ApiResponse() {
    var items: List<ContentItem>? = null
        private set
}
