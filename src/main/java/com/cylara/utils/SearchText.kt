/*
 * Pages through text search results. The constructor URL-encodes the trimmed query and rejects
 * blank or over-long input. Each load requests the current page and appends its items, then
 * advances paging or ends it. Responses arrive on the main thread, and the listener hears about
 * each subscription and each success or error. A new load first cancels the request in flight, so
 * only one runs at a time.
 */
package com.cylara.utils

import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.SearchTextResponse
import com.cylara.rx.ReportErrorObserver
import java.net.URLEncoder
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class SearchText(val text: String, private val listener: Listener) {
    interface Listener {
        fun onSubscribe(s: Subscription)
        fun onFinishSearch(resultType: SearchResultType)
    }

    /**
     * The length limit applies to the encoded text, so one "é" counts as six characters
     * ("%C3%A9").
     */
    private var textQuery = URLEncoder.encode(text.trim(), "UTF-8")
    private var nextPage = 1
    private var subscription: Subscription? = null
    val items = mutableListOf<ContentItem>()
    var lastPageItemsCount = 0
        private set

    val hasNextPage: Boolean
        get() = nextPage != 0

    init {
        if (textQuery.isBlank() || textQuery.length > AppModule.resources.getInteger(R.integer.search_text_length)) {
            throw IllegalArgumentException()
        }
    }

    /**
     * Loads next page.
     */
    fun loadNextPage() {
        if (hasNextPage) {
            loadDataFromObserver()
        }
    }

    /**
     * Updates hasNextPage
     */
    private fun saveData(dataObj: SearchTextResponse?) {
        val loadedItems = dataObj?.items?.filterNotNull()
        loadedItems?.let { items.addAll(it) }

        lastPageItemsCount = loadedItems?.size ?: 0
        val totalItems: Int = dataObj?.pagination?.totalItems ?: 0

        // With totalItems 45 and pages of 20, 20 and 5, nextPage goes 2, 3, then 0 once 45 >= 45.
        // A missing or zero total ends paging at once.
        nextPage = if (totalItems == 0 || items.size >= totalItems) 0 else nextPage + 1
    }

    private fun loadDataFromObserver() {
        cancelCall()

        subscription = AppModule.apiManager
                .loadSearchTextResult(textQuery, nextPage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchTextResponseObserver)

        // The listener gets the subscription so it can manage the request's lifetime.
        listener.onSubscribe(subscription ?: return)
    }

    /**
     * Each access builds a new observer, which is bound to this instance's saveData and listener.
     */
    private val searchTextResponseObserver: ReportErrorObserver<SearchTextResponse>
        get() = object : ReportErrorObserver<SearchTextResponse>("SearchTextManager", { dataObj: SearchTextResponse ->
            saveData(dataObj)
            listener.onFinishSearch(SearchResultType.SUCCESS)
        }) {
            override fun onError(e: Throwable) {
                super.onError(e)
                // The listener hears ERROR only after the base error handling has run.
                listener.onFinishSearch(SearchResultType.ERROR)
            }
        }

    fun cancelCall() {
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
    }
}
