/*
 * Refreshes the app's feed list and then each feed's stored stories, giving a stream of one
 * FeedResult per updated feed. updateFeeds fetches the primary and supplemental feed
 * configurations together and merges them. It stores the merged list, then starts a per-feed
 * update through updateFeed. Feeds being worked on are tracked in a concurrent set, which
 * updateFeed empties as each feed ends, alongside a preparing flag that other code can read and
 * that is posted on the event bus.
 */
package com.brarelia.newsappcommon.model.sync

import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.api.ApiManager
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.store.NBCModelStore
import com.brarelia.newsappcommon.utils.ApplicationVals
import de.greenrobot.event.EventBus
import java.io.IOException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import rx.Observable
import rx.schedulers.Schedulers

class UpdateManager(private val apiManager: ApiManager,
                    private val modelStore: NBCModelStore,
                    private val appVals: ApplicationVals,
                    private val appConfig: ApplicationConfiguration,
                    private val eventBus: EventBus) {

    /**
     * Concurrent set, because feeds are removed on whichever scheduler each update ends on.
     * updatingFeeds hands callers a copy, never the live set.
     */
    private val _updatingFeeds = Collections.newSetFromMap<Feed>(ConcurrentHashMap())
    internal val updatingFeeds: Set<Feed> get() = _updatingFeeds.toSet()
    internal var preparing = false
        private set

    /**
     * Forces a network fetch only when the store holds no stories for the feed. The ETag is
     * confirmed only after the new items are stored. onErrorReturn turns every failure into a
     * result, so one bad feed never ends the merged stream in updateFeeds.
     */
    private fun updateFeed(feed: Feed): Observable<UpdateManager.FeedResult> {
        val feedId = feed.id
        return modelStore.storiesForSectionid(feedId, scheduler = modelStore.update_scheduler)
                .flatMap { if (it.isEmpty()) {
                    NBCLog.d(TAG, "Feed ${feed.id} is currently empty, forcing network fetch")
                }
                    apiManager.loadFeedItems(feed, force = it.isEmpty())
                }
                .doOnSubscribe { NBCLog.d(TAG, "Download of feed ${feed.toString()} ${feed.getPopulatedFeedUrl(appConfig, appVals)}") }
                .flatMap { deferredTagNewsItems ->
                    modelStore.replaceFeedItems(feed, deferredTagNewsItems.result)
                            .map { items ->
                                UpdateManager.FeedResult.Updated(feed, items.size)
                            }
                            .cast(UpdateManager.FeedResult::class.java)
                            .map { deferredTagNewsItems.confirmEtag(); it }
                }
                .onErrorReturn {
                    // Expected API outcomes become plain results. Only throwables that match none
                    // of these branches are reported to the crash manager.
                    when (it) {
                        is ApiManager.EmptyResponseException -> UpdateManager.FeedResult.Empty(feed)
                        is ApiManager.NoNewDataException -> UpdateManager.FeedResult.Unchanged(feed)
                        is ApiManager.FeedGoneException -> UpdateManager.FeedResult.Gone(feed)
                        is ApiManager.ApiException -> UpdateManager.FeedResult.ApiError(feed, it)
                        is IOException -> UpdateManager.FeedResult.IOError(feed, it)
                        else -> {
                            D.I().crashManager.reportNonfatal(it, "UpdateManager:updateFeed ${feed.id}")
                            UpdateManager.FeedResult.Error(feed, it)
                        }
                    }
                }.doOnCompleted {
                    NBCLog.d(TAG, "Completed update of $feed")
                }.doOnTerminate {
                    // This runs after the single result or the error result, so the feed leaves
                    // the tracking set once its update is over.
                    _updatingFeeds.remove(feed)
                }
    }

    /**
     * Later operators, including the zip combiner and the fold in updateFeeds, run on the
     * computation scheduler.
     */
    private fun getLoadFeedsObservable(feedUrl: Observable<String?>) = apiManager.loadFeeds(feedUrl)
            .observeOn(Schedulers.computation())

    sealed class FeedResult(val feed: Feed) {

        internal class Unchanged(feed: Feed) : FeedResult(feed)
        internal class Updated(feed: Feed, private val items: Int) : FeedResult(feed)
        internal class Gone(feed: Feed) : FeedResult(feed)
        internal class Empty(feed: Feed) : FeedResult(feed)

        // Base for the results that carry the exception behind a failed update.
        abstract class FeedError(feed: Feed, val exception: Throwable) : FeedResult(feed) {
            override fun toString(): String = "${super.toString()}  - $exception"
        }

        internal class ApiError(feed: Feed, exception: ApiManager.ApiException) : FeedError(feed, exception)
        internal class IOError(feed: Feed, exception: IOException) : FeedError(feed, exception)
        internal class Error(feed: Feed, exception: Throwable) : FeedError(feed, exception)

        override fun toString(): String = "FeedResult ${javaClass.simpleName} - $feed"
    }

    @SuppressWarnings("RedundantLambdaArrow")
    fun updateFeeds(background: Boolean,
                    topPrioritySection: String,
                    onlyTopPriority: Boolean): Observable<UpdateManager.FeedResult> {

        NBCLog.i(TAG, "Start updating feeds: background:$background, topPrioritySection:$topPrioritySection, onlyTopPriority:$onlyTopPriority")
        // The set is cleared and preparing is raised before any network work, and this is posted
        // as a sticky event so late subscribers still receive it.
        _updatingFeeds.clear()
        preparing = true
        eventBus.postSticky(FeedsService.Event.OnUpdatingSetChanged(updatingFeeds, preparing))

        val appIdentity = appVals.appIdentity
        val appPlatformIdentity = appVals.appPlatformIdentity

        return Observable.zip(getLoadFeedsObservable(appConfig.getFeedConfigEndpoint(appIdentity, appPlatformIdentity))
                .onErrorResumeNext {
                    if (it is ApiManager.NoNewDataException) {
                        NBCLog.i(TAG, "No change to feed config")
                    } else {
                        D.I().crashManager.reportNonfatal(it, "UpdateManager:updateFeeds")
                    }
                    // If the primary config can't be loaded, the feeds already stored are used,
                    // with a confirm callback that does nothing.
                    modelStore.feeds().map { ApiManager.ResultWithPendingEtag(it, {}) }
                },
                getLoadFeedsObservable(appConfig.getSupplementalFeedConfigEndpoint())
                        .onErrorResumeNext {
                            D.I().crashManager.reportNonfatal(it, "UpdateManager:updateFeeds")
                            // A failed supplemental config adds no feeds rather than failing the
                            // zip.
                            Observable.just(ApiManager.ResultWithPendingEtag(emptyList(), {}))
                        }) {

            // Example: primary [A,B,C] with supplemental X at feedOrder 1 gives [A,X,B,C]. A
            // supplemental B at feedOrder 5 first gives [A,C], then is inserted at index 2 (5
            // capped to the size) to give [A,C,B]. Only the primary confirm callback is passed on.
            primaryFeeds, supplementalFeeds ->

            // Each supplemental feed replaces any primary feed with the same id and is inserted at its feed order
            supplementalFeeds.result.fold(ArrayList(primaryFeeds.result), { acc: List<Feed>, value: Feed ->
                acc.filter { it.id != value.id }.let(::ArrayList).apply { add(value.feedOrder.coerceAtMost(size), value) }
            }).let { ApiManager.ResultWithPendingEtag(it, primaryFeeds.confirmEtag) }
        }.flatMap {(result, confirmEtag): ApiManager.ResultWithPendingEtag<List<Feed>> ->
                NBCLog.i(TAG, "Replacing ${result.size} new feeds on thread ${Thread.currentThread()}")
                // The primary ETag is confirmed only once the merged list has been stored.
                modelStore.replaceFeeds(result)
                        .map { feeds -> confirmEtag(); feeds }
            }
            .flatMap { feeds ->
                val swipeFeed = if (topPrioritySection.isNotEmpty()) {
                    NBCLog.d(TAG, "Filtering  ${feeds.size} for top priority:$topPrioritySection")
                    feeds.firstOrNull { it.id == topPrioritySection }
                } else null

                // Background runs skip feeds with priority 2 or higher. The top-priority id is
                // always left out here, so a top-priority feed that is found is updated only once.
                val feedsWorkList = if (onlyTopPriority) {
                    emptyList()
                } else {
                    feeds.filter { !(background && it.priority >= 2) && it.id != topPrioritySection }
                }
                NBCLog.d(TAG, "Exploding observable of ${feedsWorkList.size} feeds${swipeFeed?.let { " and top priority:" + it.id } ?: ""}")

                // The tracking set is filled before any per-feed observable is subscribed, so
                // every feed is in the set before its terminate handler can remove it.
                preparing = false
                _updatingFeeds.addAll(feedsWorkList)

                if (swipeFeed != null) {
                    _updatingFeeds.add(swipeFeed)
                    val topFeedObservable = updateFeed(swipeFeed)
                    val otherFeedsObservables = feedsWorkList.map { updateFeed(it) }
                    // concat subscribes to the merged other feeds only after the top-priority feed
                    // completes. Those feeds then run together.
                    Observable.concat(topFeedObservable, Observable.merge(otherFeedsObservables))
                } else {
                    // With no top-priority feed, all listed feeds are updated concurrently and
                    // results arrive in completion order.
                    Observable.from(feedsWorkList).flatMap { updateFeed(it) }
                }
            }
    }

    companion object {
        private val TAG = "UpdateManager"
    }
}
