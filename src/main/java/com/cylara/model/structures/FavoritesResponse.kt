package com.cylara.model.structures

/**
 * Answer of the favorites service: the user's saved articles.
 */
class FavoritesResponse {
    var articles: List<Story>? = null
}
