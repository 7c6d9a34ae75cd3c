/*
 * Loads feeds, feed items, single news items and the app config as JSON through a JsonFetcher,
 * returning RxJava observables. Most fetches pass along the fetcher's pending-ETag confirmation
 * callback so the caller decides when a cached response counts as accepted. Single-item lookups
 * first drop URLs that the configuration marks as non-stories. They then store the fetched entries
 * in the LegacyModelStore and read the item back from it. The "IfNotLocal" methods check that
 * store first and go to the network only on a miss.
 */
package com.brarelia.newsappcommon.model.api

import android.net.Uri
import android.text.TextUtils
import com.fasterxml.jackson.databind.ObjectMapper
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.storables.NewsItemContent
import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.brarelia.newsappcommon.model.structures.FeedResponse
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappcommon.utils.ApplicationVals
import rx.Observable
import rx.schedulers.Schedulers

open class LegacyApiManager(
        private val appVals: ApplicationVals,
        private val appConfig: ApplicationConfiguration,
        private val objectMapper: ObjectMapper,
        internal val modelStore: LegacyModelStore,
        internal val jsonFetcher: JsonFetcher) {

    fun loadFeeds(feedUrl: Observable<String>): Observable<JsonFetcher.ResultWithPendingEtag<List<Feed>>> {
        // Each URL emitted by feedUrl becomes its own fetch; a null or empty URL yields an empty
        // list with a no-op confirm callback, so no network call is made.
        return feedUrl.flatMap { url ->
            if(url.isNullOrEmpty()) {
                // return an empty list because we don't have a feedId
                Observable.just(JsonFetcher.ResultWithPendingEtag(emptyList(), {}))
            }
            else {
                // Uses the fixed cache key "feedconfig", is not forced and is marked essential;
                // only the entries are kept, with the same confirmEtag passed through.
                return@flatMap jsonFetcher.fetchJsonObject(url, FeedResponse::class.java, false,
                        "feedconfig", true)
                        .map { JsonFetcher.ResultWithPendingEtag(it.result.entries, it.confirmEtag) }
            }
        }
    }

    /**
     * The feed id serves as the cache key, and priorities 0 and 1 count as essential while 2 or
     * more do not.
     */
    fun loadFeedItems(feed: Feed, force: Boolean): Observable<JsonFetcher.ResultWithPendingEtag<List<NewsItemResponse.Entry>>> {
        // Grab the feed data from the network
        val url = feed.getPopulatedFeedUrl(appConfig, appVals)

        // the feed config id is used as the cache key
        val storedFeedId = feed.id

        // mark the feed as essential if it's a priority feed.
        val essentialFeed = feed.priority <= 1

        return jsonFetcher
                .fetchJsonObject(url, NewsItemResponse::class.java, force, storedFeedId,
                        essentialFeed)
                .map { newsItemResponse ->
                    if (TextUtils.isEmpty(feed.analyticsPlaylistId) && !TextUtils.isEmpty(newsItemResponse.result.playListId)) {
                        // This mutates the passed Feed as a side effect, filling its playlist id
                        // only when it has none and the response supplies one.
                        feed.analyticsPlaylistId = newsItemResponse.result.playListId
                    }

                    JsonFetcher.ResultWithPendingEtag(newsItemResponse.result.entries,
                            newsItemResponse.confirmEtag)
                }
    }

    fun getNewsItem(url: String): Observable<NewsItem?> {
        return getNewsItem(url, appVals.videoAssetType)
    }

    fun getNewsItem(url: String, assetType: String): Observable<NewsItem?> {
        val mpsServer = appConfig.getMpsServer()

        // discard urls with these query params, they're virtually guaranteed not to be stories
        val parsedUrl = Uri.parse(url)
        // A URL carrying any configured query term, even with an empty value, emits null instead
        // of fetching.
        for(term in appConfig.config.nonStoryQueryTerms) {
            if(parsedUrl.getQueryParameter(term) != null) {
                return Observable.just(null)
            }
        }

        // discard urls with these url patterns, they're virtually guaranteed not to be stories
        for(pathPattern in appConfig.config.nonStoryPathPatterns) {
            // Regex.matches must cover the whole path, so a pattern that matches only part of it
            // does not filter the URL.
            if(pathPattern.toRegex().matches(parsedUrl.path)) {
                return Observable.just(null)
            }
        }

        // get the service endpoint for loading us some news
        return appConfig.getGetByUrlEndpoint(appVals.appIdentity, appVals.appPlatformIdentity, mpsServer, assetType, url)
                // hook this up to the network
                .flatMap { endpoint ->
                    jsonFetcher.fetchJsonObject(endpoint, NewsItemResponse::class.java, true, "getbyurl", true)
                            .flatMap {
                                // Entries are stored before anything else; the ETag is confirmed
                                // only after the store emits, so a failed store leaves it
                                // unconfirmed.
                                newsItemResponse ->
                                modelStore.storeCompleteNewsItems(newsItemResponse.result.entries).map {
                                    newsItemResponse.confirmEtag.invoke()
                                    // Only the first entry's id is used to read the freshly stored
                                    // item back from the store.
                                    newsItemResponse.result.entries.firstOrNull()?.id
                                }
                            }
                            // look for it locally.
                            .flatMap { id -> if (id == null) Observable.just<NewsItem?>(null) else modelStore.newsItemById(id).map { it!! } }
                            .doOnError { throwable ->
                                val crashManager = D.I().crashManager
                                // doOnError only reports the error with the requested URL; the
                                // error still reaches the subscriber.
                                crashManager.reportNonfatal(throwable, "LegacyApiManager:getNewsItem:" + url)
                            }
                            .doOnSubscribe {
                                // These log lines run at subscription time, before the fetch
                                // starts.
                                NBCLog.d(TAG, "don't have $url")
                                NBCLog.d(TAG, "calling getNewsItem: $endpoint")
                            }
                }
    }

    fun loadAppConfig(): Observable<JsonFetcher.ResultWithPendingEtag<ApplicationConfiguration.Config>> {
        val url = appConfig.getAppConfigEndpoint(appVals.appIdentity, appVals.appPlatformIdentity)

        // The ETag is not confirmed here; observeOn moves downstream work onto the computation
        // scheduler.
        return jsonFetcher.fetchJsonObject(url, ApplicationConfiguration.Config::class.java, false,
                "appconfig", true).observeOn(Schedulers.computation())
    }

    fun getNewsItemIfNotLocal(url: String?): Observable<NewsItem?> {
        return  if(url.isNullOrEmpty()) {
                    Observable.just(null)
                }
                else {
                    // The URL itself is used as the local item id, and the network path runs only
                    // when the store emits null.
                    modelStore.newsItemById(url).flatMap {
                        if(it != null) {
                            Observable.just(it)
                        }
                        else {
                            getNewsItem(url)
                        }
                    }
                    .cast(NewsItem::class.java)
                }
    }

    fun getContentIfNotLocal(s: String?): Observable<NewsItemContent?> {
        return if(s.isNullOrEmpty()) {
                    Observable.just(null)
                }
                else {
                    // On a local miss the item is fetched by URL, and the content is then read
                    // from the store again rather than taken from the fetch result.
                    modelStore.getContent(s).flatMap { content ->
                        if(content != null) {
                            Observable.just(content)
                        }
                        else {
                            getNewsItem(s)
                                    .flatMap { modelStore.getContent(s) }
                        }
                    }
                    .cast(NewsItemContent::class.java)
                }
    }


    companion object {
        private const val TAG = "LegacyApiManager"
    }
}
