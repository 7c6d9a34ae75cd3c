/*
 * Fetches configuration, branding, StreamSentry settings, curated pages, search results and
 * playlists as JSON, and keeps the latest results in the model store. A config load pushes the API
 * base URL into a BehaviorSubject, and most page and search calls wait on that subject through
 * flatMap, so they only fetch once loadConfig has published a URL. After each successful parse,
 * the fetch result's confirmEtag is called and the parsed data is saved. On failure, most calls
 * return the last stored value instead of an error. The blocking variants skip the subject and
 * read the base URL straight from the stored app config.
 */
package com.cylara.model.api

import android.net.Uri
import com.cylara.R
import com.cylara.application.NBCApplication
import com.cylara.config.AppValues
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.store.ModelStore
import com.cylara.composables.subscribertab.SubscriberPage
import com.cylara.model.structures.ApiResponse
import com.cylara.model.structures.BrandingConfig
import com.cylara.model.structures.Config
import com.cylara.model.structures.CuratorPreviewHelper
import com.cylara.model.structures.DiscoverResponse
import com.cylara.model.structures.FeaturedPodcastResponse
import com.cylara.model.structures.FrontResponse
import com.cylara.model.structures.LiveResponse
import com.cylara.model.structures.NewsletterAssets
import com.cylara.model.structures.PodcastDetailsResponse
import com.cylara.model.structures.PodcastResponse
import com.cylara.model.structures.PlaylistResponse
import com.cylara.model.structures.SearchResponse
import com.cylara.model.structures.SearchTextResponse
import com.cylara.model.structures.Video
import com.cylara.model.structures.WatchResponse
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.ConfigLoader
import com.calrara.streamsentrycore.config.StreamSentryConfiguration
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.observables.BlockingObservable
import rx.subjects.BehaviorSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class BaseApiManager(
    private val jsonFetcher: JsonFetcher,
    private val newsStore: ModelStore,
    application: NBCApplication
) {

    /**
     * Replays the latest API base URL to each new subscriber, and every later emission starts a
     * fresh fetch in each flatMap chain. It is never completed, so chains built on it never
     * complete either. getLoadConfigObs replaces it, and chains subscribed to the old subject
     * never see URLs sent to the new one.
     */
    private var apiUrlTemplateSubject = BehaviorSubject.create<String>()

    private val defaultMobileApiEndpoint =
        application.getString(R.string.config_default_mobile_api_endpoint)
    private val defaultBrandingManagerEndpoint =
        application.getString(R.string.config_default_branding_manager_endpoint)


    /**
     * Curation paths are appended to the API base URL after a slash; for example, a base "B" and
     * the live page give "B/live".
     */
    companion object {
        const val LIVE_PAGE_QUERY              = "live"
        val       WATCH_PAGE_QUERY             = "curation/mobile/" + AppValues.mobileApiAppName + "/watch"
        val       WATCH_V2_PAGE_QUERY          = "curation/mobile/" + AppValues.mobileApiAppName + "/watch-v2"
        val       DISCOVER_PAGE_QUERY          = "curation/mobile/" + AppValues.mobileApiAppName + "/discover"
        const val SS_CONFIG_VERSION            = "2"


        val HOME_PAGE_QUERY                    = "curation/mobile/" + AppValues.mobileApiAppName + "/cover"

        val SHORTS_PAGE_QUERY                  = "curation/mobile/" + AppValues.mobileApiAppName + "/shorts"

        val SUBSCRIBER_PAGE_QUERY              = "curation/mobile/" + AppValues.mobileApiAppName + "/subscriber-"
    }

    /**
     * On a fetch or parse error, falls back to the branding already held in the model store, so
     * the stream emits a value instead of failing.
     */
    private fun getLoadBrandingObs(url: String) =
        jsonFetcher.fetchJsonObject(url, BrandingConfig::class.java, false)
            .map {
                // make sure after processing API response is complete
                // we store response etag not to parse similar response next time
                it.confirmEtag.invoke()

                AppModule.modelStore.brandingConfig = it.result
                ConfigLoader.writeToFile(it.result, "brandings")

                it.result
            }
            .onErrorReturn {
                it.printStackTrace()
                AppModule.modelStore.brandingConfig
            }

    private fun getLoadConfigObs(): Observable<Config> {
        // Recreated on every config load, so the next URL goes to a fresh subject, while
        // subscribers of the previous subject keep their earlier chain.
        apiUrlTemplateSubject = BehaviorSubject.create()
        return jsonFetcher.fetchJsonObject(AppModule.modelStore.appConfig.url, Config::class.java, false)
            .map {
                // make sure after processing API response is complete
                // we store response etag not to parse similar response next time
                it.confirmEtag.invoke()

                // The app config is stored before the URL is emitted, so loadBranding's flatMap
                // reads the new brandingManagerUrl when it is triggered.
                AppModule.modelStore.appConfig = it.result
                ConfigLoader.writeToFile(it.result, Config.FILE_NAME)
                // The configured apiUrl wins, and the resource default is used only when it is
                // null.
                apiUrlTemplateSubject.onNext(it.result.apiUrl ?: defaultMobileApiEndpoint)

                it.result
            }
            .onErrorReturn {
                it.printStackTrace()
                // On failure, the stored config's URL (or the default) is still emitted, so pages
                // waiting on the subject can proceed.
                apiUrlTemplateSubject.onNext(AppModule.modelStore.appConfig.apiUrl ?: defaultMobileApiEndpoint)

                AppModule.modelStore.appConfig
            }

    }

    /**
     * Like the other config loads, a failure returns the StreamSentry configuration already held
     * in the model store.
     */
    fun getLoadSSConfigObs(): Observable<StreamSentryConfiguration> {
        val ssConfigURL = getSSConfigUrl()
        return jsonFetcher.fetchJsonObject(ssConfigURL, StreamSentryConfiguration::class.java, false)
                .map {
                    it.confirmEtag()
                    AppModule.modelStore.ssConfig = it.result
                    ConfigLoader.writeToFile(it.result, "StreamsentryConfig")

                    return@map it.result
                }
                .onErrorReturn {
                    it.printStackTrace()
                    return@onErrorReturn AppModule.modelStore.ssConfig
                }
    }

    fun loadWatchPage(): Observable<ModelStore.ResponseData<WatchResponse>> = loadPage(WATCH_PAGE_QUERY, WatchResponse::class.java)
    fun loadWatchV2Page(): BlockingObservable<ModelStore.ResponseData<FrontResponse>> = loadPageBlocking(WATCH_V2_PAGE_QUERY, FrontResponse::class.java)

    fun loadShortsTab(): BlockingObservable<ModelStore.ResponseData<FrontResponse>> = loadPageBlocking(SHORTS_PAGE_QUERY, FrontResponse::class.java)
    fun loadDiscoverPage(): Observable<ModelStore.ResponseData<DiscoverResponse>> = loadPage(DISCOVER_PAGE_QUERY, DiscoverResponse::class.java)
    /**
     * Also stores the live response in newsStore.liveData, and sets it to null when getResponse
     * emitted null.
     */
    fun loadLivePage(): Observable<ModelStore.ResponseData<LiveResponse>> =
        loadPage(LIVE_PAGE_QUERY, LiveResponse::class.java).map { response ->
            newsStore.liveData = response?.response
            response
        }

    /**
     * One page of the subscriber tab, e.g. ".../subscriber-briefings".
     */
    fun loadSubscriptionTab(page: SubscriberPage): BlockingObservable<ModelStore.ResponseData<FrontResponse>> =
        loadPageBlocking(SUBSCRIBER_PAGE_QUERY + page.title.lowercase(), FrontResponse::class.java)

    /**
     * The podcast shows at the config's podcastsUrl; with no URL, an empty ResponseData.
     */
    fun loadPodcasts(): BlockingObservable<ModelStore.ResponseData<PodcastResponse>> =
        AppModule.modelStore.appConfig.podcastsUrl?.let { getResponse(it, PodcastResponse::class.java).toBlocking() }
            ?: Observable.just(ModelStore.ResponseData<PodcastResponse>(null, null, {})).toBlocking()

    /**
     * One show with its episodes: podcastsUrl + "/" + id.
     */
    fun fetchPodcastDetails(podcastId: String): Observable<ModelStore.ResponseData<PodcastDetailsResponse>?> =
        AppModule.modelStore.appConfig.podcastsUrl?.let { getResponse("$it/$podcastId", PodcastDetailsResponse::class.java).map { r -> r } }
            ?: Observable.just(null)

    /**
     * The newsletter list at the config's newsletterAssetsUrl.
     */
    suspend fun loadNewsletterAssets(): NewsletterAssets = withContext(Dispatchers.IO) {
        jsonFetcher.fetchJsonObject(AppModule.modelStore.appConfig.newsletterAssetsUrl.toString(), NewsletterAssets::class.java, true)
            .toBlocking().first().result
    }

    /**
     * The app config once the running config load has ended (the stored one when it failed).
     */
    val configOrWaitForFetch: Observable<Config>
        get() = apiUrlTemplateSubject.first().map { AppModule.modelStore.appConfig }

    fun loadHomePage(): Observable<ModelStore.ResponseData<FrontResponse>> = loadPage(HOME_PAGE_QUERY, FrontResponse::class.java)

    fun loadFront(query: String?): Observable<ModelStore.ResponseData<FrontResponse>> = loadPage(query, FrontResponse::class.java)

    fun loadFrontBlocking(query: String?): BlockingObservable<ModelStore.ResponseData<FrontResponse>> = loadPageBlocking(query, FrontResponse::class.java)

    fun loadDiscoverPageBlocking(): BlockingObservable<ModelStore.ResponseData<DiscoverResponse>> = loadPageBlocking(DISCOVER_PAGE_QUERY, DiscoverResponse::class.java)

    /**
     * A non-null curator preview URL replaces the whole request URL, and the query is then
     * ignored.
     */
    private fun <T : ApiResponse> loadPage(query: String?, responseType: Class<T>): Observable<ModelStore.ResponseData<T>> {
        return apiUrlTemplateSubject
            .flatMap { apiUrl -> getResponse(CuratorPreviewHelper.getPreviewUrl() ?: apiUrl + '/' + query, responseType) }
    }

    private fun <T : ApiResponse> loadPageBlocking(query: String?, responseType: Class<T>): BlockingObservable<ModelStore.ResponseData<T>> {
        // Returns at once with an empty ResponseData (null data, no-op discard) when no API URL is
        // configured, rather than blocking on a request.
        return if (!AppModule.modelStore.appConfig.apiUrl.isNullOrEmpty()) {
            getResponse(CuratorPreviewHelper.getPreviewUrl() ?: AppModule.modelStore.appConfig.apiUrl + '/' + query, responseType)
                .toBlocking()
        } else {
            Observable.just(ModelStore.ResponseData<T>(null, null, {})).toBlocking()
        }
    }

    /**
     * The full request URL is also the cache key in newsStore.feeds, so the error path can fall
     * back to the last good response for that same URL.
     */
    protected fun <T : ApiResponse> getResponse(query: String?, type: Class<T>): Observable<ModelStore.ResponseData<T>> {
        return jsonFetcher.fetchJsonObject(query.toString(), type, false)
            .map {
                // make sure after processing API response is complete
                // we store response etag not to parse similar response next time
                it.confirmEtag.invoke()

                // store new api response
                val data = ModelStore.ResponseData<T>(it.result, it.lastModified, it.discardEtag)

                // A second ResponseData with the same contents is put in the cache, apart from the
                // instance emitted downstream.
                newsStore.feeds.put(query, ModelStore.ResponseData<T>(it.result, it.lastModified, it.discardEtag))

                data
            }.onErrorReturn { error ->
                val response = newsStore.feeds.get(query) as? ModelStore.ResponseData<T>
                response?.let { it.error = error }
                response
            }
    }

    /**
     * Starts the config fetch, then subscribes branding to the URL subject. Branding therefore
     * loads only after the config stream emits a URL, whether from success or from the error
     * fallback.
     */
    fun loadConfig() {

        val configObs = getLoadConfigObs()

        configObs.subscribe { }

        loadBranding()


    }

    /**
     * Fills the ssconfig_url resource's format arguments in order: the app name, version "2", and
     * the current tier's endpoint suffix.
     */
    fun getSSConfigUrl(): String {
        val params = arrayOf(
            "brarelia",
            SS_CONFIG_VERSION,
            AppModule.modelStore.appConfig.currentTier.getEndpointSuffix()
        )
        return AppModule.context.getString(R.string.ssconfig_url, *params)
    }


    private fun loadBranding() {
        apiUrlTemplateSubject
            .flatMap { getLoadBrandingObs(AppModule.modelStore.appConfig.brandingManagerUrl ?: defaultBrandingManagerEndpoint) }
            .subscribe { }
    }

    fun loadItem(itemId: String?): Observable<SearchResponse> {
        return apiUrlTemplateSubject
            .flatMap {
                jsonFetcher.fetchJsonObject("$it/search?q=id:$itemId", SearchResponse::class.java, true)
                    .map { it.result }
            }
    }

    /**
     * Loads multiple videos by their IDs in a single API call.
     * @param videoIds List of video IDs to load
     * @return Observable containing the search response with all videos
     */
    fun loadItemsByIds(videoIds: List<String>): Observable<SearchResponse> {
        // An empty list fails the observable with IllegalArgumentException instead of sending a
        // query without ids.
        if (videoIds.isEmpty()) {
            NBCLog.e("BaseApiManager", "$$$ Error: Video IDs list cannot be empty")
            return Observable.error(IllegalArgumentException("Video IDs list cannot be empty"))
        }
        val query = videoIds.joinToString(",")
        NBCLog.i("BaseApiManager", "$$$ Loading videos by IDs: $query")
        return apiUrlTemplateSubject
            .flatMap {
                // For ids ["a","b","c"] this requests "<base>/search?q=id:a,b,c&size=3", so the
                // page size matches the number of ids asked for.
                val fullUrl = "$it/search?q=id:$query&size=${videoIds.size}"
                NBCLog.i("BaseApiManager", "$$$ Making API request to: $fullUrl")
                jsonFetcher.fetchJsonObject(fullUrl, SearchResponse::class.java, true)
                    .map { 
                        NBCLog.i("BaseApiManager", "$$$ Received response with ${it.result.items?.size ?: 0} items")
                        it.result 
                    }
            }
    }

    fun loadSearchResult(url: String): Observable<SearchResponse> {
        // Drops the query string and the fragment so the lookup matches the article URL itself.
        val removeQueryAndFragment = Uri.parse(url).buildUpon().clearQuery().fragment(null).build().toString()
        // With the fragment dropped no '#' is left; one would be sent as %23 inside the quoted url.
        val escapedCharsUrl = removeQueryAndFragment.replace("#", "%23")

        return apiUrlTemplateSubject
            .flatMap {
                jsonFetcher.fetchJsonObject("$it/search?q=url:\"$escapedCharsUrl\"", SearchResponse::class.java, true)
                    .map { it.result }
            }
    }

    fun loadSearchTextResult(text: String, page: Int): Observable<SearchTextResponse> {
        // The resource string takes the search text and page number as its format arguments and
        // supplies the query string after "searchtext?".
        val url =
            AppModule.context.getString(R.string.config_mobile_api_searchtext_query, text, page)


        return apiUrlTemplateSubject
            .flatMap {
                jsonFetcher.fetchJsonObject("$it/searchtext?$url", SearchTextResponse::class.java, true)
                    .map { it.result }
            }
    }

    fun loadPlaylist(query: String?, size: Int? = 20): Observable<PlaylistResponse> {
        return apiUrlTemplateSubject
            .flatMap {
                jsonFetcher.fetchJsonObject("$it/playlist/$query?size=$size", PlaylistResponse::class.java, true)
                    .map { it.result }
            }
    }

    /**
     * Results are delivered on the main thread. onSuccess receives the given video followed by the
     * filtered playlist, and is not called when the playlist has no videos list.
     */
    fun loadAssociatedPlaylistAndPrependVideo(video: Video, size: Int? = 20, onSuccess: (List<Video>) -> Unit = {}, onError: () -> Unit = {}): Subscription {
        return loadAssociatedPlaylist(video.associatedPlaylist, size)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ReportErrorObserver<PlaylistResponse>("MainActivity:loadPlaylist", {
                    // Only videos whose orientation matches the given video's are kept, with null
                    // counted as not vertical. For example, if the given video's isVertical is
                    // null, items with false or null are kept and items with true are dropped.
                    it.videos?.filterNotNull()?.filter {
                        // keep only videos with the same orientation as the given one
                        it.id != video.id && (video.isVertical == true && it.isVertical == true || video.isVertical != true && it.isVertical != true)
                    }?.also {
                        onSuccess.invoke(listOf(video) + it)
                    }
                }) {
                    override fun onError(e: Throwable) {
                        // The parent observer's error handling runs first, then the caller's
                        // onError callback.
                        super.onError(e)
                        onError.invoke()
                        e.printStackTrace()
                    }
                })
    }

    /**
     * Unlike loadPlaylist, the query is appended straight after the base URL with no "playlist/"
     * segment, so it must already hold the full relative path.
     */
    fun loadAssociatedPlaylist(query: String?, size: Int? = 20): Observable<PlaylistResponse> {
        return apiUrlTemplateSubject
            .flatMap { jsonFetcher.fetchJsonObject("$it/$query?size=$size", PlaylistResponse::class.java, true).map { it.result } }
    }

    /**
     * The answer keeps its ETag (the caller shows a podcast once per ETag; in debug mode, forceDebug,
     * it also shows an answer without one).
     */
    fun fetchFeaturedPodcast(forceDebug: Boolean): Observable<JsonFetcher.ResultWithPendingEtag<FeaturedPodcastResponse>> {
        val featuredPodcastUrl = AppModule.modelStore.appConfig.featuredPodcast.url

        // Without a configured URL, an empty response is emitted and no request is made.
        if (featuredPodcastUrl == null) {
            return Observable.just(JsonFetcher.ResultWithPendingEtag(FeaturedPodcastResponse(), confirmEtag = {}))
        }

        return jsonFetcher.fetchJsonObject(featuredPodcastUrl, FeaturedPodcastResponse::class.java, true)
                .doOnError { it.printStackTrace() }
    }
}
