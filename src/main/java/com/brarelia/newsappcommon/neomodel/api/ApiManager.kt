/*
 * Fetches JSON over HTTP with OkHttp and maps the bodies into feeds, news item entries and app
 * configuration, returned as RxJava observables. The network loaders all go through
 * fetchJsonObject. It turns every status other than 200 into a typed ApiException. It returns the
 * parsed value together with a callback that confirms the request's ETag through etagManager.
 * getNewsItem calls that callback only after the entries are stored in modelStore, then reads the
 * first entry back from the store by id.
 */
package com.brarelia.newsappcommon.neomodel.api

import android.net.Uri
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.IgnoredException
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.neomodel.model.Feed
import com.brarelia.newsappcommon.neomodel.model.NewsItem
import com.brarelia.newsappcommon.neomodel.store.NBCModelStore
import com.brarelia.newsappcommon.neomodel.structures.FeedResponse
import com.brarelia.newsappcommon.neomodel.structures.NewsItemResponse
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
import java.io.InterruptedIOException

class ApiManager(
        private val client: OkHttpClient,
        internal val etagManager: EtagManager,
        private val appVals: ApplicationVals,
        private val appConfig: ApplicationConfiguration,
        internal val objectMapper: ObjectMapper,
        internal val modelStore: NBCModelStore

) {

    /**
     * Builds a GET request for url, and skips the HTTP cache when forceNetwork is true. Failures
     * of the call are reported as nonfatal before they propagate, and IO failures are wrapped in
     * IgnoredException first. Parsing runs on the computation scheduler. The ETag is confirmed
     * only when the returned confirmEtag lambda is invoked.
     */
    internal fun <T : Any> fetchJsonObject(url: String, type: Class<T>, forceNetwork: Boolean): Observable<ResultWithPendingEtag<T>> {
        val request = Request.Builder().url(url)
        if (forceNetwork) {
            request.cacheControl(CacheControl.FORCE_NETWORK)
        }
        val httpGet = request.build()

        return client.newCall(httpGet).rxexecute()
                .doOnError { it ->
                    D.I().crashManager.reportNonfatal(if(it is InterruptedIOException||it is IOException) IgnoredException(it) else it,
                            "ApiManager:fetchJsonObject:"+url)
                }
                .observeOn(Schedulers.computation())
                .map { it ->
                    if (it.code() != 200) it.body()?.close()
                    // Only the 200 branch reads the body, so the line above closes the body for
                    // every other status. Both 304 and 404 surface as NoNewDataException, so the
                    // exception type alone does not tell them apart.
                    when (it.code()) {
                        200 -> {
                            // A missing body throws instead of parsing, and the character stream
                            // goes straight to Jackson without being read into a string first.
                            val responseText = it.body()?.charStream() ?: throw EmptyResponseException("Empty Response", it)
                            // The timing logged below covers only parsing, not the network call.
                            val start = System.currentTimeMillis()
                            val result = try {
                                objectMapper.readValue(responseText, type)
                            } catch (e: JsonProcessingException) {
                                throw ApiJsonParseException("JSON Parse Issue", it, e)

                            }
                            val elapsed = System.currentTimeMillis() - start
                            NBCLog.d("NEOMODEL", "Parsed feeds in ${elapsed}ms")
                            // readValue can return null when the body is the JSON literal null,
                            // and the !! then throws a NullPointerException instead of emitting
                            // null.
                            ResultWithPendingEtag<T>(result!!) { etagManager.confirmEtag(httpGet) }
                        }
                        304 -> throw NoNewDataException("Not modified", it)
                        404 -> throw NoNewDataException("The feed URL returned 404", it)
                        204 -> throw EmptyResponseException("204 empty", it)
                        else -> throw HttpNotOkException("Non-200 HTTP Result: ${it.code()}", it)
                    }


                }
    }

    /**
     * Each emitted URL starts its own fetch, and flatMap merges the results, so with several URLs
     * the results can arrive out of order. A null or empty URL emits an empty list with a no-op
     * callback and makes no request.
     */
    fun loadFeeds(feedUrl: Observable<String>): Observable<ResultWithPendingEtag<List<Feed>>> {
        return feedUrl.flatMap { url->
            if(url.isNullOrEmpty()) return@flatMap Observable.just(ResultWithPendingEtag<List<Feed>>(listOf(), {}))

            fetchJsonObject(url, FeedResponse::class.java, false)

                    .map { it -> ResultWithPendingEtag(it.result.entries, it.confirmEtag) }
        }
    }

    fun loadFeedItems(feed: Feed, force: Boolean): Observable<ResultWithPendingEtag<List<NewsItemResponse.Entry>>> {
        return fetchJsonObject(feed.getPopulatedFeedUrl(appConfig, appVals), NewsItemResponse::class.java, force).map {
            // The response's playlist id is copied onto the passed feed only when the feed has
            // none, so an existing value is never overwritten.
            if (feed.analyticsPlaylistId.isNullOrEmpty() && !it.result.playListId.isNullOrEmpty())
                feed.analyticsPlaylistId = it.result.playListId
            ResultWithPendingEtag(it.result.entries, it.confirmEtag)
        }
    }

    fun getNewsItem(url: String): Observable<NewsItem> {
        return getNewsItem(url, appVals.videoAssetType)
    }

    fun getNewsItem(url: String, assetType : String): Observable<NewsItem> {
        val adServer = appConfig.mpsServer
        val parsedUrl = Uri.parse(url)

        // URLs that are not stories yield a null item instead of being fetched
        appConfig.config.nonStoryQueryTerms.forEach {
            if (parsedUrl.getQueryParameter(it) !=null)
                return Observable.just(null)
        }
        appConfig.config.nonStoryPathPatterns.forEach {
            // matches needs the whole path to fit the pattern, not just a part of it, and each
            // pattern is compiled again on every call.
            val regex = Regex(it)
            if (parsedUrl.path.matches(regex))
                return Observable.just(null)
        }



        // The endpoint URL arrives as an observable, and it is always fetched with forceNetwork
        // true.
        return appConfig.getGetByUrlEndpoint(appVals.appIdentity, appVals.appPlatformIdentity,adServer, assetType, url)
                .flatMap {
                    val endpoint = it
                    // The entries are stored first, and the ETag is confirmed only after storing
                    // succeeds. Then the first entry's id, or null when there are no entries, is
                    // looked up in the store, and null becomes a null item.
                    fetchJsonObject(it, NewsItemResponse::class.java, true)
                            .flatMap { modelStore.storeCompleteNewsItems(it.result.entries).map {_->it.confirmEtag();it.result.entries.firstOrNull()?.id } }
                            .flatMap { if (it == null) Observable.just<NewsItem>(null) else modelStore.newsItemById(it).map { it!! } }
                            .doOnError { D.I().crashManager.reportNonfatal(it,"ApiManager:getNewsItem:"+url)}
                            .doOnSubscribe { NBCLog.d("ApiManager", "don't have $url"); NBCLog.d("ApiManager", "calling getNewsItem: $endpoint") }
                }
    }

    fun loadAppConfig(): Observable<ResultWithPendingEtag<ApplicationConfiguration.Config>> {
        val appconfigUrl = appConfig.getAppConfigEndpoint(appVals.appIdentity, appVals.appPlatformIdentity)
        // The parsed Config is handed back without being applied to appConfig.
        return fetchJsonObject(appconfigUrl, ApplicationConfiguration.Config::class.java, false)
                .doOnError { D.I().crashManager.reportNonfatal(it,"ApiManager:loadAppConfig:" + appconfigUrl)}
                .observeOn(Schedulers.computation())
    }

    /**
     * The URL is used as the store id. A null store result is filtered out, so switchIfEmpty falls
     * back to getNewsItem. The fallback is built when this method runs, but it is subscribed only
     * when the store yields nothing.
     */
    fun getNewsItemIfNotLocal(url : String?): Observable<NewsItem> {
        if(url.isNullOrEmpty()){
            return Observable.just(null)
        }
        return modelStore.newsItemById(url!!)
                .filter { it != null }
                .switchIfEmpty(getNewsItem(url))
                .cast(NewsItem::class.java)
    }

    /**
     * The base of the typed failures thrown by fetchJsonObject. It keeps the response privately
     * and does not expose it.
     */
    open class ApiException(message: String?, private val response: Response?,wrapped :Throwable?=null) : RuntimeException(message,wrapped)
    class EmptyResponseException(message: String, response: Response) : ApiException(message, response)
    class HttpNotOkException(message: String, response: Response) : ApiException(message, response)
    class ApiJsonParseException(message: String,response: Response, wrapped :Throwable) : ApiException(message, response,wrapped)
    class NoNewDataException(message: String, response: Response) : ApiException(message, response)
    class FeedGoneException protected constructor() : ApiException(null, null)

    /**
     * Pairs a parsed value with its deferred ETag confirmation. Loaders that reshape the value
     * pass the same confirmEtag along, so confirming still targets the original request.
     */
    class ResultWithPendingEtag<T : Any>(val result: T, val confirmEtag: () -> Unit)
}
