package com.cylara.utils

/** How a text search ended: results were loaded, or loading failed. */
enum class SearchResultType {
    SUCCESS,
    ERROR
}
