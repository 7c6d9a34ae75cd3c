/*
 * Wraps a SqlModelStore as an Rx data layer for feeds, news items, item content, saved items and
 * reading history. Nearly every public call is built with obs, which waits for the one-time
 * migration in registerObservable and then runs the work on the cleanup, update or ui scheduler,
 * all drawn from one priority manager. Feeds and their stories are linked through
 * playlistCollection by feed id: replaceFeedItems rewrites those links, story queries read them,
 * and cleanup deletes what nothing references.
 */
package com.brarelia.newsappcommon.model.store

import android.util.Pair

import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.HistoryItem
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.storables.NewsItemContent
import com.brarelia.newsappcommon.model.storables.SavedItem
import com.brarelia.newsappcommon.model.structures.FeedCollection
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.rx.observable
import com.brarelia.newsappcommon.utils.SimplePriorityScheduler

import java.util.Date

import rx.Observable
import rx.Scheduler
import rx.functions.Func2
import rx.schedulers.Schedulers

class NBCModelStore(modelStore: SqlModelStore) {
    /**
     * The three schedulers share this manager's executors, requested with priorities 1 (cleanup),
     * 5 (update) and 10 (ui).
     */
    private val priorityManager = SimplePriorityScheduler("NBCModelStore")

    private val cleanup_scheduler = Schedulers.from(this.priorityManager.executorWithPriority(1))

    val update_scheduler = Schedulers.from(this.priorityManager.executorWithPriority(5))

    val ui_scheduler = Schedulers.from(this.priorityManager.executorWithPriority(10))

    /**
     * Must stay above the model properties, which append to it as they initialize; resetCaches and
     * Dangerous.reset walk it, and playlistCollection is not in it.
     */
    internal val models = arrayListOf<Model<out SqlModelStore.StorableModel>>()

    internal var feedModel = addModel(modelStore.modelOf(Feed::class.java,CACHE_SIZE,Feed.indices))
    internal var newsItemModel = addModel(modelStore.modelOf(NewsItem::class.java,CACHE_SIZE,NewsItem.indices))
    internal var newsItemContentModel = addModel(modelStore.modelOf(NewsItemContent::class.java,CACHE_SIZE,mapOf()))
    internal var savedItemModel = addModel(modelStore.modelOf(SavedItem::class.java,CACHE_SIZE,SavedItem.indices))
    internal var historyItemModel = addModel(modelStore.modelOf(HistoryItem::class.java,CACHE_SIZE,HistoryItem.indices))

    internal var playlistCollection = newsItemModel.collection(
            "PlaylistItem",
            feedModel,
            "item", "feed"
    )

    /**
     * replay(1).autoConnect() starts the migration on the first subscription and hands its result,
     * or its error, to every later subscriber without rerunning it. It must stay below
     * ui_scheduler, since property initializers run in order.
     */
    private val registerObservable = observable {
        D.I().migrationUtils.migrate(
                D.I().application,
                dbName = D.I().appVals.newsItemsDatabaseName
        )
    }.
            subscribeOn(ui_scheduler).

                replay(1).autoConnect()

    private fun <T: SqlModelStore.StorableModel> addModel(model: Model<T>):Model<T> {
        models.add(model)
        return model
    }

    // Runs the action on the given scheduler once the database migration has completed
    private inline fun <T> obs(scheduler: Scheduler, crossinline action: () -> T): Observable<T> =
            registerObservable
                    .observeOn(scheduler)
                    .map { action() }

    fun feeds() = obs(update_scheduler) { feedModel.query(null, null, feedOrder, null) }

    /**
     * Makes the stored feeds match newFeeds: each takes derived info from its stored namesake and
     * its list index as feedOrder, then stored feeds absent from the list are deleted and the list
     * is stored.
     */
    fun replaceFeeds(newFeeds: List<Feed>) = obs(update_scheduler) {
            newFeeds.forEachIndexed { i, feed ->
                val feed_to_be_replaced = feedModel.getById(feed.id)
                feed_to_be_replaced?.let { feed.copyDerivedInfo(feed_to_be_replaced) }
                // For example, the third feed gets 2 and sorts after those with 0 and 1.
                feed.feedOrder = i
                // Yields between steps of this long write, as elsewhere in this class, to let
                // other threads run.
                Thread.yield()
            }

        // One placeholder per feed: three feeds give "id not in (?,?,?)" bound to their three ids.
        feedModel.delete("id not in (${newFeeds.map { "?" }.joinToString(",")})", newFeeds.map { it.id })
            Thread.yield()

            feedModel.store(newFeeds)
            Thread.yield()

            newFeeds
        }

    /**
     * Stores the entries as news items plus, under the same ids, their content, tags and media
     * lists, with a null body stored as an empty string. It does not wait for migration, so it is
     * called only inside obs blocks.
     */
    private fun _storeCompleteNewsItems(items: List<NewsItemResponse.Entry>):List<Long> {
        val result = newsItemModel.store(items)

        val contentItems = items.map {
            NewsItemContent(it.id, it.content ?: "", it.tags, it.mediaList)
        }
        newsItemContentModel.store(contentItems)
        Thread.yield()
        return result
    }
    fun storeCompleteNewsItems(items: List<NewsItemResponse.Entry>) = obs(update_scheduler) {
            _storeCompleteNewsItems(items)
        }


    /**
     * Refreshes and stores the feed, stores the items with their content, then removes all of the
     * feed's playlist links before adding the new ones, so old links do not linger beside them.
     */
    fun replaceFeedItems(feed: Feed, items: List<NewsItemResponse.Entry>)= obs(update_scheduler) {
            items.forEach { it.searchable = true } // Explicitly mark these as searchable
            feed.updateDerivedInfo(items)
           feedModel.store(listOf(feed))
            Thread.yield()

            _storeCompleteNewsItems(items)

            Thread.yield()
            playlistCollection.delete(feed.id)

            Thread.yield()
            playlistCollection.storeItems(items, feed.id)
            items
        }

    /**
     * Only the links go; the feed and its items remain until cleanup removes unreferenced items.
     */
    fun clearFeed(feed: Feed) = obs(cleanup_scheduler) {
        playlistCollection.delete(feed.id)
    }

    fun feedsByPlaylistType(playlistType: Feed.PlaylistType) = obs(ui_scheduler) {
        feedModel
                .query("_playlistTypeRaw=?",
                        listOf(playlistType),
                        feedOrder, null)
    }

    fun feedsByType(type: Feed.Type) = obs(ui_scheduler) {
        feedModel
                .query("_typeRaw=?",
                        listOf(type),
                        feedOrder, null)

    }


    /**
     * Backticks because GROUP is an SQL keyword.
     */
    fun feedsByGroup(group: String)  = obs(ui_scheduler) {
        feedModel
                .query("`group`=?",
                        listOf(group),
                        feedOrder, null)
    }


    /**
     * Falls back only when the first lookup emits null; null or empty ids on both sides give null.
     */
    fun feedByIdWithFallback(id: String?, fallbackId: String?): Observable<Feed?> {
        return feedById(id).flatMap { if (it != null) Observable.just(it) else feedById(fallbackId) }
    }

    fun feedById(id: String?) = obs(ui_scheduler) {
        if (id.isNullOrEmpty()) {
            null
        } else {
            feedModel.getById(id!!)
        }
    }

    /**
     * First feed in feed order with an equal pushTag; a null pushTag matches the first feed that
     * has none.
     */
    fun feedByPushTag(pushTag: String?): Observable<Feed?> {
        return feeds().flatMap { Observable.just(it.firstOrNull { it.pushTag == pushTag }) }
    }

    fun firstFeedIdContainingItem(itemId: String) = obs(ui_scheduler) {
        playlistCollection.containingItem(itemId).firstOrNull()
    }

    fun newsItemById(id: String?) = obs(ui_scheduler) {
        newsItemModel.getById(id)
    }

    fun getPositionInFeed(itemId: String, feedId: String) = obs(ui_scheduler) {
        StoryPosition(itemId,feedId,playlistCollection.positionOfItem(itemId,feedId))
    }

    /**
     * The position is asked for in the found feed id, or an empty feed id when none is found.
     */
    fun getPositionInFirstFeedContaining(itemId: String) =
            firstFeedIdContainingItem(itemId).flatMap {
                getPositionInFeed(itemId, it ?: "")
            }

    /**
     * Substring match: "rain" becomes "%rain%"; only rows marked searchable, as replaceFeedItems
     * marks every feed item, are returned.
     */
    fun newsItemsWithTitleString(query: String) = obs(ui_scheduler) {
            newsItemModel.query("title like ? AND searchable='true'", listOf("%$query%"), null,null)
    }

    fun getContent(itemId: String) = obs(ui_scheduler) {
            newsItemContentModel.getById(itemId)
    }


    /**
     * Breadth-first: checks this list, then the combined media lists of all its entries, returning
     * null once a level is empty; an item nested two levels down is found on the third call.
     */
    fun List<NewsItemResponse.Entry>.deepFindMediaItemById(itemId: String): NewsItemResponse.Entry? {
        if (isEmpty()) return null
        var item = firstOrNull { it.id == itemId }
        if (item ==null)
        item = flatMap { it.mediaList ?: listOf() }.deepFindMediaItemById(itemId)
        return item
    }

    fun getHostedMediaItem(hostId: String, itemId: String): Observable<NewsItem?> {
        return getContent(hostId).map {
            it?.mediaList?.let {
                it.deepFindMediaItemById(itemId)
            }
        }
    }

    /**
     * A null, empty or equal hostId reads the item directly, e.g. ("a", "a") calls
     * newsItemById("a"); otherwise the host's media tree is searched.
     */
    fun getMediaItem(hostId: String?, itemId: String): Observable<NewsItem?> {
        if (hostId?.isNotEmpty() ?: false && hostId != itemId) {
            return getHostedMediaItem(hostId!!,itemId)
        } else {
            return newsItemById(itemId)
        }
    }

    /**
     * The cast makes readDate sort numerically, largest first.
     */
    private val readDateDesc = "CAST(readDate AS INTEGER) DESC"

    private fun historyItems() = historyItemModel.query(null, null, readDateDesc, HISTORY_LIMIT.toString())
    /**
     * Up to HISTORY_LIMIT entries; those whose news item is no longer stored are dropped.
     */
    fun history() = obs(ui_scheduler) {
        historyItems().map {
            newsItemModel.getById(it.id)
        }.filterNotNull()
    }

    /**
     * Starts a fetch of the item in case it is not local, prunes history with removeOlder before
     * storing the new entry dated now, and emits the first value store returns; the fetch's result
     * is not used and its errors are only reported.
     */
    fun addToHistory(id: String) = obs(ui_scheduler) {
        val historyItem = HistoryItem(id, Date())

        D.I().apiManager.getNewsItemIfNotLocal(id).subscribe(ReportErrorObserver("addToHistory"))
        val deleted = historyItemModel.removeOlder("readDate", HISTORY_LIMIT)
        if (deleted > 0) {
            NBCLog.d(Tag, "Deleted $deleted old history items")
        }
        historyItemModel.store(listOf(historyItem)).firstOrNull()
    }


    fun deleteHistory() = obs(ui_scheduler) {
        historyItemModel.delete()
    }

    private val saveDateDesc = "CAST(saveDate AS INTEGER) DESC"

    private fun savedItems() = savedItemModel.query(null, null, saveDateDesc, null)

    fun saved() = obs(ui_scheduler) {
        savedItems().map {
            newsItemModel.getById(it.id)
        }.filterNotNull()
    }

    fun isSaved(itemId: String) = obs(ui_scheduler) {
        savedItemModel.getById(itemId) != null
    }

    /**
     * Emits Unit either way, discarding the model's return value; saving also starts a fetch as
     * addToHistory does.
     */
    fun setSaved(id: String, saved: Boolean): Observable<Unit> = obs(ui_scheduler) {
        if (saved) {
            D.I().apiManager.getNewsItemIfNotLocal(id).subscribe(ReportErrorObserver("setSaved"))
            savedItemModel.store(listOf(SavedItem(id, Date())))
        } else {
            savedItemModel.deleteById(id)
        }
    }

    /**
     * concatMap keeps the per-feed collections in feed order, and toList emits them once as a
     * single list.
     */
    fun groupCollections(group: String, excludeRelated: Boolean = true, limit: Int? = null) =
            feedsByGroup(group).
                    map {
                        if (excludeRelated) {
                            filterOutRelated(it)
                        } else {
                            it
                        }
                    }.
                    flatMap { Observable.from(it) }.
                    concatMap { playlistWithItemsForFeed(it, limit) }.
                    toList()

    /**
     * Only the first feed with a related value counts; the feed it names is removed, e.g. [A
     * related to B, B, C] gives [A, C].
     */
    fun filterOutRelated(list: List<Feed>): List<Feed> {
        list.firstOrNull { it.related != null }
                ?.let { relatedFeed ->
                    return list.filter { it.id != relatedFeed.related }
                }

        return list
    }

    fun playlistWithItemsForFeed(feed: Feed, limit: Int? = null) = obs(ui_scheduler) {
        FeedCollection(feed, storiesForFeed(feed.id, limit))
    }

    /**
     * Exclusion runs after the limited query, so limit 10 with three excluded stories among them
     * yields seven.
     */
    private fun storiesForFeed(feedId: String,
                                limit: Int? = null,
                                excludedTypes: Set<NewsItem.Type> = setOf()): List<NewsItem> {
        val stories = playlistCollection.query(feedId,null, null, limit?.toString())
        return stories.filter { !excludedTypes.contains(it.type) }
    }

    /**
     * Reserved ids: saved and history ignore excludedTypes and scheduler, and search emits
     * cachedSearchResults as read at call time, without waiting for migration.
     */
    @JvmOverloads
    fun storiesForSectionid(sectionId: String, excludedTypes: Set<NewsItem.Type> = setOf(), scheduler: Scheduler = ui_scheduler): Observable<List<NewsItem>> =
            when (sectionId) {
                "XXXsaved" -> saved()
                "XXXsearch" -> Observable.just(cachedSearchResults)
                "XXXhistory" ->  history()
                else ->  obs(scheduler) {
                            storiesForFeed(sectionId,excludedTypes=excludedTypes)
                }
            }

    /**
     * zip emits one pair once both sides have emitted; the feed is null when none has that id.
     */
    @JvmOverloads
    fun storiesForSectionidWithFeedIfExists(sectionId: String, excludedTypes: Set<NewsItem.Type> = setOf(), scheduler: Scheduler = ui_scheduler) =
            Observable.zip<Feed?, List<NewsItem>, Pair<Feed?, List<NewsItem>>>(
                    feedById(sectionId),
                    storiesForSectionid(sectionId,excludedTypes,scheduler),
                    Func2<Feed?, List<NewsItem>, Pair<Feed?, List<NewsItem>>> { t1, t2 -> Pair(t1, t2) }
            )


    /**
     * A story missing from the section is loaded and put first; if it is not stored either, the
     * stream fails with "Story not found".
     */
    fun storiesForSectionIdIncludingStory(sectionId: String, itemId: String, excludedTypes: Set<NewsItem.Type> = setOf()):
            Observable<List<NewsItem>> =
            storiesForSectionid(sectionId, excludedTypes).flatMap {
                if (it.find { it.id == itemId } == null) {
                    newsItemById(itemId).map { item ->
                        if (item != null) {
                            val result = arrayListOf(item)
                            result.addAll(it)
                            result
                        } else {
                            throw(RuntimeException("Story not found"))
                        }
                    }
                } else {
                    Observable.just(it)
                }
            }
    internal fun logCleanup(type: String, action: ()->Int) {
        val start = System.currentTimeMillis()
        val cleaned = action()
        NBCLog.d(Tag, "Cleaned $cleaned $type")

        val time = System.currentTimeMillis() - start
        NBCLog.d(Tag, "Clean $type took ${time}ms")

    }

    /**
     * Integer casts make these columns sort numerically; also used by the Func classes.
     */
    internal val feedOrder = "CAST(feedOrder AS INTEGER)"

    internal val priorityFeedOrder = "CAST(priority AS INTEGER), CAST(feedOrder AS INTEGER)"

    /**
     * Order matters: orphaned playlist links, then news items no saved item, history entry or link
     * refers to, then content whose item is gone; swapping the last two would keep content of
     * items deleted in this run.
     */
    fun cleanup() = obs(cleanup_scheduler) {
        dumpFeedCounts("BEFORE CLEANUP")
        val start = System.currentTimeMillis()
        logCleanup("playlistItems") { playlistCollection.cleanupOrphans() }
        Thread.yield()

        logCleanup("newsItems") {
            newsItemModel.clearUnreferencedItems(SqlModelStore.CleanupDependency(savedItemModel),
                                                SqlModelStore.CleanupDependency(historyItemModel),
                                                SqlModelStore.CleanupDependency(playlistCollection))
        }
        Thread.yield()

        logCleanup("mediaListItems") { playlistCollection.cleanupOrphans() }
        Thread.yield()

        logCleanup("newsItemContent") { newsItemContentModel.clearUnreferencedItems(SqlModelStore.CleanupDependency(newsItemModel)) }

        val time = System.currentTimeMillis()-start
        NBCLog.d("NBCModelstore","Total cleanup time: ${time}ms")

        dumpFeedCounts("AFTER CLEANUP")
    }

    fun resetCaches() {
        for (model in models)
            model.clearCache()
    }
    internal fun dumpFeedCounts(tag: String) {
        val allFeeds = feedModel.query(null, null, feedOrder, null)
        Thread.yield()

        NBCLog.d(Tag, "**** FEED COUNTS $tag")

        for (feed in allFeeds) {
            val itemsIn = playlistCollection.countItemsInCollection(feed.id)
            NBCLog.d(Tag, "Feed ${feed.id} has $itemsIn items")
            Thread.yield()
        }
        NBCLog.d(Tag, "**********************")
    }

    /**
     * reset wipes every registered model and the playlist links, then subscribes itself, so
     * calling it starts the wipe and returns the Subscription.
     */
    inner class Dangerous {
        fun reset() =
            obs(ui_scheduler) {
                models.forEach {
                    it.delete()
                }

                playlistCollection.clear()
            }.
            subscribe(ReportErrorObserver("reset database"))
    }
    val dangerous = Dangerous()


    private val Tag = "NBCModelStore"

    companion object {
        /**
         * HISTORY_LIMIT caps both the history query and the pruning; CACHE_SIZE goes to every
         * model.
         */
        private var HISTORY_LIMIT = 25
        private var CACHE_SIZE = 1232896

    }

    /**
     * Set from outside this class; returned for the search section id.
     */
    var cachedSearchResults: List<NewsItem> = listOf()

}
