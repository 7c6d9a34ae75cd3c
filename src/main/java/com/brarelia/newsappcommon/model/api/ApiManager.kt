/*
 * ApiManager fetches JSON over OkHttp as Rx observables, parses it with Jackson into feed, news
 * item and app config structures, and hands each result back with a deferred etag confirmation.
 * Every request goes through fetchJsonObject, which can force a network fetch, reports transport
 * errors, and turns the HTTP status into either a parsed result or a typed ApiException. The
 * public methods adapt that result: feed loaders return entry lists, while getNewsItem stores the
 * entries in the model store and reads the item back. The IfNotLocal variants look in the store
 * first and only reach the network on a miss. Callers of the feed and config loaders must call
 * confirmEtag themselves; getNewsItem calls it once storing succeeds.
 */
package com.brarelia.newsappcommon.model.api

import android.net.Uri
import android.text.TextUtils
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.IgnoredException
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.storables.NewsItemContent
import com.brarelia.newsappcommon.model.store.NBCModelStore
import com.brarelia.newsappcommon.model.structures.FeedResponse
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappcommon.network.EtagManager
import com.brarelia.newsappcommon.rx.rxexecute
import com.brarelia.newsappcommon.utils.ApplicationVals
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import rx.Observable
import rx.schedulers.Schedulers
import java.io.IOException

class ApiManager constructor(private val client: OkHttpClient,
                             private val etagManager: EtagManager,
                             private val appVals: ApplicationVals,
                             private val appConfig: ApplicationConfiguration,
                             private val objectMapper: ObjectMapper,
                             private val modelStore: NBCModelStore) {

    //region Open Exception Classes

    open class ApiException(message: String?, private val response: Response?, wrapped: Throwable? = null) : RuntimeException(message, wrapped)

    class EmptyResponseException(message: String, response: Response) : ApiException(message, response)

    class HttpNotOkException(message: String, response: Response) : ApiException(message, response)

    class ApiJsonParseException(message: String, response: Response, wrapped: Throwable) : ApiException(message, response, wrapped)

    /**
     * Thrown for both 304 and 404, so callers treat a missing feed the same as unchanged data.
     */
    class NoNewDataException(message: String, response: Response) : ApiException(message, response)

    class FeedGoneException protected constructor() : ApiException(null, null)

    //endregion

    data class ResultWithPendingEtag<out T: Any>(val result: T, val confirmEtag: () -> Unit)

    //region Private Methods

    private fun <T: Any> fetchJsonObject(url: String, type: Class<T>, requireNetwork: Boolean): Observable<ResultWithPendingEtag<T>> {
        val requestBuilder = Request.Builder().url(url)

        /**
         * FORCE_NETWORK makes OkHttp skip its response cache for this request.
         */
        if(requireNetwork) {
            requestBuilder.cacheControl(CacheControl.FORCE_NETWORK)
        }

        val request = requestBuilder.build()

        return client.newCall(request)
            .rxexecute()
            .doOnError { err ->
                @Suppress("NAME_SHADOWING") //We want to replace the exception with an ignoredexception, not keep the old one
                val err = if(err is IOException) IgnoredException(err) else err
                // For IOExceptions only the IgnoredException wrapper is reported, but downstream
                // still receives the original error because doOnError only observes it.
                D.I().crashManager.reportNonfatal(err, "ApiManager:fetchJsonObject:$url")
            }
            .observeOn(Schedulers.computation())
            .map {
                // Non-200 bodies are never read, so the response is closed before the status
                // branch below throws.
                if(it.code != 200) it.close()
                when(it.code) {
                    200 -> {
                        // A 200 with no body is treated like a 204.
                        val reader = it.body?.charStream() ?: throw EmptyResponseException("Empty Response", it)
                        val start = System.currentTimeMillis()

                        // Only Jackson processing errors are wrapped with the URL; any other
                        // exception from reading passes through unchanged.
                        val obj = try {
                            objectMapper.readValue(reader, type)
                        } catch (err: JsonProcessingException) {
                            throw ApiJsonParseException("JSON Parse Issue $url", it, err)
                        }

                        NBCLog.d("MODEL", "Parsed feeds in ${System.currentTimeMillis() - start}ms")
                        // The etag is not confirmed during parsing; the closure calls
                        // etagManager.confirmEtag(request) only when the consumer invokes it.
                        ResultWithPendingEtag(obj) {
                            etagManager.confirmEtag(request)
                        }
                    }
                    204 -> throw EmptyResponseException("204 empty", it)
                    304 -> throw NoNewDataException("Not modified", it)
                    404 -> {
                        throw NoNewDataException("The feed URL returned 404", it)
                    }
                    else -> throw HttpNotOkException("Non-200 HTTP Result: ${it.code}", it)
                }
            }
    }
    //endregion

    //region Public Methods

    fun loadFeeds(feedUrl: Observable<String?>): Observable<ResultWithPendingEtag<List<Feed>>> {
        // Each emitted URL is fetched separately; a null or empty URL emits an empty list with a
        // no-op confirm instead of making a request.
        return feedUrl.flatMap {
            if(it.isNullOrEmpty())
                Observable.just(ResultWithPendingEtag(listOf(), {}))
            else
                fetchJsonObject(it, FeedResponse::class.java, false)
                .map { ResultWithPendingEtag(it.result.entries, it.confirmEtag) }
        }
    }

    fun loadFeedItems(feed: Feed, force: Boolean): Observable<ResultWithPendingEtag<List<NewsItemResponse.Entry>>>{
        // When force is true the feed request bypasses the cache.
        val feedUrl = feed.getPopulatedFeedUrl(appConfig, appVals)

        return fetchJsonObject(feedUrl, NewsItemResponse::class.java, force)
                .map {
                    // This fills the playlist id on the passed-in feed only when the feed lacks
                    // one and the response supplies one; an existing id is never overwritten.
                    if(TextUtils.isEmpty(feed.analyticsPlaylistId) && !TextUtils.isEmpty(it.result.playListId)) {
                        feed.analyticsPlaylistId = it.result.playListId
                    }

                    ResultWithPendingEtag(it.result.entries, it.confirmEtag)
                }
    }

    /**
     * Uses the app's configured video asset type as the default.
     */
    fun getNewsItem(url: String): Observable<NewsItem?> {
        val assetType = appVals.videoAssetType
        return getNewsItem(url, assetType)
    }

    fun getNewsItem(url: String, assetType: String): Observable<NewsItem?> {
        val mpsServer = appConfig.getMpsServer()
        val uri = Uri.parse(url)

        // URLs with a non-story query term or path resolve to no news item
        for(term: String in appConfig.config.nonStoryQueryTerms) {
            // If any configured query key is present in the URL, the method returns null without a
            // request.
            if(uri.getQueryParameter(term) != null)
                return Observable.just(null)
        }

        for(term: String in appConfig.config.nonStoryPathPatterns) {
            // Regex.matches needs the whole path to match, so a pattern that matches only part of
            // the path does not count.
            if(term.toRegex().matches(uri.path))
                return Observable.just(null)
        }

        // The endpoint comes back asynchronously, so the fetch is chained with flatMap on the
        // built URL.
        return appConfig
            .getGetByUrlEndpoint(appVals.appIdentity, appVals.appPlatformIdentity, mpsServer, assetType, url)
            .flatMap {
                // Always forces the network, so a cached copy is never returned here.
                fetchJsonObject(it, NewsItemResponse::class.java, true)
                    .flatMap {
                        // Entries are stored before the etag is confirmed, so a failed store
                        // leaves the etag unconfirmed.
                        modelStore
                            .storeCompleteNewsItems(it.result.entries)
                            .map { _ ->
                                it.confirmEtag()
                                // Only the first entry's id is returned; a response with an
                                // empty entries list yields null.
                                it.result.entries.firstOrNull()?.id
                            }
                    }
                    .flatMap { if (it == null) Observable.just<NewsItem?>(null) else modelStore.newsItemById(it).map { it!! } }
                    .doOnError {
                        // The error is reported and still reaches the subscriber.
                        D.I().crashManager.reportNonfatal(it, "ApiManager:getNewsItem:$url")
                    }
                    .doOnSubscribe {
                        NBCLog.d("ApiManager", "don't have $url")
                        NBCLog.d("ApiManager", "calling getNewsItem: $it")
                    }
            }
    }

    /**
     * The caller receives the pending etag and must confirm it after applying the config.
     */
    fun loadAppConfig(): Observable<ResultWithPendingEtag<ApplicationConfiguration.Config>> {
        val appconfigurl = appConfig.getAppConfigEndpoint(appVals.appIdentity, appVals.appPlatformIdentity)

        // Results are observed on the computation scheduler again at this level.
        return fetchJsonObject(appconfigurl, ApplicationConfiguration.Config::class.java, false)
            .observeOn(Schedulers.computation())
    }

    fun getNewsItemIfNotLocal(url: String?): Observable<NewsItem?> {
        if(url.isNullOrEmpty())
            return Observable.just(null)

        // The URL doubles as the store id; only a store miss triggers a forced network fetch
        // through getNewsItem.
        return modelStore
            .newsItemById(url)
            .flatMap { if(it != null) Observable.just(it) else getNewsItem(url) }
            .cast(NewsItem::class.java)
    }

    fun getContentIfNotLocal(url: String?): Observable<NewsItemContent?> {
        if(url.isNullOrEmpty())
            return Observable.just(null)

        return modelStore
            .getContent(url)
            .flatMap { if(it != null) Observable.just(it) else getNewsItem(url).flatMap { modelStore.getContent(url) }}
            .cast(NewsItemContent::class.java)
    }


    //endregion
}
