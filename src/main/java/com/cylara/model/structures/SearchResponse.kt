package com.cylara.model.structures

/**
 * Answer of the content API's search (by id or by url): the items found.
 */
class SearchResponse : ApiResponse() {
    var header: String? = null
        private set
    var items: List<ContentItem>? = null
        private set

    /**
     * The items that are videos, in order.
     */
    val videos: List<Video>
        get() = items.orEmpty().filterIsInstance<Video>()
}
