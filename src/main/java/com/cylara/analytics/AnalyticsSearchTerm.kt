package com.cylara.analytics

/**
 * The search term that led to the next opened item: set when a search result is tapped and
 * consumed by the first page or video that reports it.
 */
object AnalyticsSearchTerm {
    private var value: String? = null

    fun setValue(searchTerm: String?) {
        value = searchTerm
    }

    fun getAndReset(): String? = value.also { value = null }
}
