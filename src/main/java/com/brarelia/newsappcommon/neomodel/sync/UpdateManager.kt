/*
 * Refreshes the feed configuration and then each feed's items, emitting one FeedResult per feed.
 * updateFeeds loads the primary and supplemental feed configs together, merges them, stores the
 * list, then runs updateFeed for each feed, with the prioritized feed first. updateFeed compares
 * against stored stories, loads items, writes them and turns known exceptions into FeedResult
 * values. updateFeeds fills the shared _updatingFeeds set and preparing flag, and each updateFeed
 * removes its feed when its stream terminates. Etags are confirmed only after the matching store
 * write emits.
 */
package com.brarelia.newsappcommon.neomodel.sync

import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.neomodel.api.ApiManager
import com.brarelia.newsappcommon.neomodel.model.Feed
import com.brarelia.newsappcommon.neomodel.store.NBCModelStore
import com.brarelia.newsappcommon.neomodel.structures.NewsItemResponse
import com.brarelia.newsappcommon.utils.ApplicationVals

import de.greenrobot.event.EventBus

import java.io.IOException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

import rx.Observable
import rx.schedulers.Schedulers

class UpdateManager(
        private val apiManager: ApiManager,
        internal val modelStore: NBCModelStore,
        private val appVals: ApplicationVals,
        private val appConfig: ApplicationConfiguration,
        private val eventBus: EventBus) {

    companion object {
        private val TAG = "UpdateManager"
    }

    /**
     * toString uses the runtime subclass name, e.g. "FeedResult Updated - " followed by the feed,
     * and FeedError appends its exception.
     */
    sealed class FeedResult(val feed: Feed) {
        override fun toString() = "FeedResult " + this.javaClass.simpleName + " - " + feed

        class Unchanged(feed: Feed) : FeedResult(feed)

        /**
         * items is the size of the list emitted by replaceFeedItems; it is not part of toString.
         */
        class Updated(feed: Feed, private val items: Int) : FeedResult(feed)

        class Gone(feed: Feed) : FeedResult(feed)

        class Empty(feed: Feed) : FeedResult(feed)

        abstract class FeedError(feed: Feed, val exception: Throwable) : FeedResult(feed) {
            override fun toString() = super.toString() + "  - " + exception
        }

        class ApiError(feed: Feed, exception: ApiManager.ApiException) : FeedError(feed, exception)

        class IOError(feed: Feed, exception: IOException) : FeedError(feed, exception)

        class Error(feed: Feed, exception: Throwable) : FeedError(feed, exception)
    }

    /**
     * Set true when updateFeeds starts and false once the feed list has been stored and filtered.
     */
    internal var preparing: Boolean = false
    /**
     * Backed by ConcurrentHashMap so updateFeed's termination callbacks can remove feeds from
     * scheduler threads while updateFeeds adds them.
     */
    internal val _updatingFeeds: MutableSet<Feed> = Collections.newSetFromMap(ConcurrentHashMap<Feed, Boolean>())
    /**
     * Returns a copy, so a snapshot posted with an event does not change afterwards.
     */
    internal val updatingFeeds: Set<Feed>
        get() = _updatingFeeds.toSet()

    internal fun updateFeed(feed: Feed): Observable<FeedResult> {
        return modelStore
                .storiesForSectionid(feed.id, update_scheduler = modelStore.update_scheduler)
                .flatMap { deduped ->
                    if (deduped.isEmpty()) {
                        NBCLog.d(TAG, "Feed ${feed.id} is currently empty, forcing network fetch")
                    }
                    // forceRefresh is true only when the store holds no stories for this feed. The
                    // result carries a pending etag that is confirmed only after replaceFeedItems
                    // emits.
                    apiManager.loadFeedItems(feed, forceRefresh = deduped.isEmpty())
                }
                .doOnSubscribe {
                    // Runs on subscription, since nothing is loaded until the returned observable
                    // is subscribed.
                    NBCLog.d(TAG, "Download of feed ${feed.toString()} ${feed.getPopulatedFeedUrl(appConfig, appVals)}")
                }
                .flatMap { result: ApiManager.ResultWithPendingEtag<List<NewsItemResponse.Entry>> ->

                    modelStore.replaceFeedItems(feed, result.result)
                            .map { FeedResult.Updated(feed, items = it.size) }.cast(FeedResult::class.java)
                            .map { ret: FeedResult -> result.confirmEtag(); ret }
                }
                .onErrorReturn { ex ->
                    when (ex) {
                        is ApiManager.EmptyResponseException -> FeedResult.Empty(feed)
                        is ApiManager.NoNewDataException -> FeedResult.Unchanged(feed)
                        is ApiManager.FeedGoneException -> FeedResult.Gone(feed)
                        is ApiManager.ApiException -> FeedResult.ApiError(feed, ex)
                        is IOException -> FeedResult.IOError(feed, ex)
                        else -> D.I().crashManager.apply {
                            // Only exceptions matching none of the branches above reach here. They
                            // are reported as nonfatal and become FeedResult.Error, so one feed's
                            // failure never ends the combined stream.
                            reportNonfatal(ex, "UpdateManager:updateFeed ${feed.id}")
                        }.let { FeedResult.Error(feed, ex) }
                    }
                }
                .doOnCompleted { NBCLog.d("UpdateManager", "Completed update of $feed") }
                .doOnTerminate { _updatingFeeds.remove(feed) }
    }

    /**
     * observeOn moves the zip combiner and later steps onto the computation scheduler.
     */
    private fun getLoadFeedsObservable(feedUrl: Observable<String>): Observable<ApiManager.ResultWithPendingEtag<List<Feed>>> {
        return apiManager
                .loadFeeds(feedUrl)
                .observeOn(Schedulers.computation())
    }

    fun updateFeeds(background: Boolean, prioritizedSection: String, onlyPriority: Boolean) : Observable<FeedResult>{
        NBCLog.i(TAG, "Start updating feeds: background:$background, prioritizing:$prioritizedSection, onlypriority:$onlyPriority")
        // Clears the set before posting, so the sticky event shows an empty set with preparing
        // true.
        _updatingFeeds.clear()
        preparing = true
        eventBus.postSticky(FeedsService.Event.OnUpdatingSetChanged(updatingFeeds, preparing))
        // zip needs one value from each source, so both sources recover from errors instead of
        // failing.
        return Observable.zip(
                getLoadFeedsObservable(appConfig.getFeedConfigEndpoint(appVals.appIdentity, appVals.appPlatformIdentity))
                        .onErrorResumeNext { ex: Throwable ->
                            if (ex is ApiManager.NoNewDataException) {
                                NBCLog.i(TAG, "No change to feed config")
                            } else {
                                D.I().crashManager.reportNonfatal(ex, "UpdateManager:updateFeeds")
                            }
                            // Any primary failure falls back to the stored feeds, with an etag
                            // confirm that does nothing.
                            modelStore.feeds().map { ApiManager.ResultWithPendingEtag(it, {}) }
                        }
                ,
                getLoadFeedsObservable(appConfig.getSupplementalFeedConfigEndpoint())
                        .onErrorResumeNext {
                            D.I().crashManager.reportNonfatal(it, "UpdateManager:updateFeeds")
                            // A failed supplemental load gives an empty list, so the merge keeps
                            // the primary feeds unchanged.
                            Observable.just(ApiManager.ResultWithPendingEtag(emptyList(), {}))
                        },
                { feedsObservable, supplementalFeedsObservable ->
                    // Each supplemental feed replaces any primary feed with the same id and is inserted at its feed order
                    var updatedNodeTree = ArrayList(feedsObservable.result)
                    supplementalFeedsObservable.result.forEach {
                        // This also removes an earlier supplemental feed with the same id, so the
                        // last one in the list wins.
                        updatedNodeTree = ArrayList(updatedNodeTree.filter { uri -> uri.id != it.id })
                        // feedOrder is used as a list index, clamped to the current list size so
                        // an order past the end appends the feed.
                        // Example: primary [a,b,c] with supplemental x at order 1 gives [a,x,b,c].
                        val index = it.feedOrder.coerceAtMost(updatedNodeTree.size)
                        updatedNodeTree.add(index, it)
                    }

                    // Only the primary result's confirmEtag is carried forward. The supplemental
                    // one is never called.
                    ApiManager.ResultWithPendingEtag(updatedNodeTree, feedsObservable.confirmEtag)
                }).flatMap { feeds ->

            NBCLog.i(TAG, "Replacing ${feeds.result.size} new feeds on thread ${Thread.currentThread()}")
            // Confirms the primary etag only after replaceFeeds emits the stored list.
            modelStore.replaceFeeds(feeds.result).map {
                feeds.confirmEtag()
                it
            }

        }.flatMap {
            NBCLog.d(TAG, "Filtering  ${it.size} for priority ${prioritizedSection}")

            val prio = it.filter { feed -> feed.id == prioritizedSection }.firstOrNull()
            // The filter reads as (background && priority >= 2) || id == prioritizedSection. With
            // background true, a priority 2 feed is dropped and a priority 1 feed is kept. The
            // prioritized feed is always dropped here because it runs separately.
            val feedsExceptPriority = if (onlyPriority)
                listOf() // only priority section
            else
                it.filter { feed -> !(background && (feed.priority >= 2) || (feed.id == prioritizedSection)) }

            NBCLog.d(TAG, "Exploding observable of ${feedsExceptPriority.size} feeds and priority ${prio?.id}")

            // No event is posted for this change.
            preparing = false
            _updatingFeeds.addAll(feedsExceptPriority)
            if (prio != null) {
                _updatingFeeds.add(prio)

                // concat lets the priority feed finish before the others start. merge then runs
                // the remaining feeds at the same time.
                Observable.concat(
                        updateFeed(prio),
                        Observable.merge(feedsExceptPriority.map { updateFeed(it) })
                )
            } else {
                // If no feed matches prioritizedSection, every remaining feed is updated at the
                // same time through flatMap.
                Observable.from(feedsExceptPriority)
                        .flatMap { updateFeed(it) }
            }
        }

    }
}
