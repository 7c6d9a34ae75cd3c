/*
 * Wraps a SqlModelStore holding feed, news item, content, saved and history models, and exposes
 * their reads and writes as RxJava observables. Every public operation chains on a single
 * migration observable. It then runs its query or write on one of three schedulers from a shared
 * priority executor: ui for reads, update for feed and item writes, and cleanup for pruning. Feeds
 * reach their stories through the playlist collection, which is keyed by feed id. Cleanup removes
 * playlist rows, news items and content that nothing references any longer.
 */
package com.brarelia.newsappcommon.model.store

import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.HistoryItem
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.storables.NewsItemContent
import com.brarelia.newsappcommon.model.storables.SavedItem
import com.brarelia.newsappcommon.model.store.SqlModelStore.CleanupDependency
import com.brarelia.newsappcommon.model.store.SqlModelStore.StorableModel
import com.brarelia.newsappcommon.model.structures.FeedCollection
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.rx.observable
import com.brarelia.newsappcommon.utils.SimplePriorityScheduler
import rx.Observable
import rx.Scheduler
import rx.Subscription
import rx.schedulers.Schedulers

class LegacyModelStore constructor(modelStore: SqlModelStore) {
    companion object {
        /**
         * History queries here and AddToHistoryAction both cap history at this many entries,
         * newest readDate first.
         */
        internal var HISTORY_LIMIT = 25
        /**
         * One cache size is shared by all five models passed to modelOf.
         */
        private var CACHE_SIZE = 1204 * 1024
    }

    /**
     * All three schedulers below are executors of this one SimplePriorityScheduler, with
     * priorities 1 for cleanup, 5 for updates and 10 for ui.
     */
    private val priorityManager = SimplePriorityScheduler("LegacyModelStore")
    private val cleanup_scheduler = Schedulers.from(priorityManager.executorWithPriority(1))
    val update_scheduler = Schedulers.from(priorityManager.executorWithPriority(5))
    val ui_scheduler = Schedulers.from(priorityManager.executorWithPriority(10))

    /**
     * Holds every model registered through addModel, and Dangerous.reset deletes from each of
     * them. It must be declared above the model fields, because Kotlin initializes properties in
     * declaration order.
     */
    internal val models = ArrayList<Model<*>>()

    private fun <T : StorableModel> addModel(model: Model<T>): Model<T> {
        models.add(model)
        return model
    }

    internal val feedModel       = addModel(modelStore.modelOf(Feed::class.java,             CACHE_SIZE, Feed.indices))
    internal val newsItemModel   = addModel(modelStore.modelOf(NewsItem::class.java,         CACHE_SIZE, NewsItem.indices))
    internal val newsItemContentModel = addModel(modelStore.modelOf(NewsItemContent::class.java, CACHE_SIZE, mapOf()))
    internal val savedItemModel  = addModel(modelStore.modelOf(SavedItem::class.java,        CACHE_SIZE, SavedItem.indices))
    internal val historyItemModel = addModel(modelStore.modelOf(HistoryItem::class.java,     CACHE_SIZE, HistoryItem.indices))

    /**
     * Links news items to feeds, and every use keys it by feed id, giving each feed its ordered
     * stories.
     */
    internal val playlistCollection = newsItemModel.collection("PlaylistItem", feedModel, "item", "feed")

    /**
     * The cast to INTEGER sorts numerically, so feedOrder 10 comes after 9 rather than after 1 as
     * a text sort would.
     */
    internal val feedOrder = "CAST(feedOrder AS INTEGER)"
    private val priorityFeedOrder = "CAST(priority AS INTEGER), CAST(feedOrder AS INTEGER)"

    private val readDateDesc = "CAST(readDate AS INTEGER) DESC"
    private val saveDateDesc = "CAST(saveDate AS INTEGER) DESC"

    /**
     * Runs the database migration once. autoConnect starts it for the first subscriber, and
     * replay(1) hands its result to every later one, so all queries below wait for the migration
     * and never repeat it. It reads ui_scheduler, so it must stay below that field.
     */
    private val registerObservable = observable {
        D.I().migrationUtils.migrate(D.I().application, D.I().appVals.newsItemsDatabaseName)
    }.subscribeOn(ui_scheduler).replay(1).autoConnect()

    fun feeds(): Observable<List<Feed>> =
        registerObservable.observeOn(update_scheduler).map {feedModel.query(null, orderBy = feedOrder)}

    fun replaceFeeds(newFeeds: List<Feed>): Observable<List<Feed>> =
        registerObservable.observeOn(update_scheduler).map {
            // The accumulator starts at 0 and rises by one per feed, so the feeds get feedOrder 0,
            // 1, 2 in list order. Derived info is copied from any stored feed with the same id, so
            // replacing a feed does not lose it.
            newFeeds.foldIndexed(0, fun(index: Int, i: Int, feed: Feed): Int {
                val oldVersion = feedModel.getById(feed.id)
                if (oldVersion != null) feed.copyDerivedInfo(oldVersion)
                feed.feedOrder = i
                // Thread.yield between heavy steps lets other threads run, and the same pattern
                // recurs below.
                Thread.yield()
                return i + 1
            })
            // Removes stored feeds absent from the new list, with one placeholder per id: three
            // feeds give id not in (?,?,?).
            feedModel.delete("id not in (" + newFeeds.map {"?"}.joinToString(",") + ")", newFeeds.map {it.id})
            Thread.yield()
            feedModel.store(newFeeds)
            Thread.yield()
            newFeeds
        }

    /**
     * Stores each entry as a NewsItem, and its body, tags and media list as a NewsItemContent with
     * the same id. A null body becomes an empty string. Returns the ids reported by
     * newsItemModel.store.
     */
    private fun _storeCompleteNewsItems(list: List<NewsItemResponse.Entry>): List<Long> {
        val ids = newsItemModel.store(list)
        newsItemContentModel.store(list.map {
            NewsItemContent(it.id, it.content?:"", it.tags, it.mediaList)
        })
        Thread.yield()
        return ids
    }
    
    fun storeCompleteNewsItems(items: List<NewsItemResponse.Entry>): Observable<List<Long>> = registerObservable.observeOn(update_scheduler).map {
        _storeCompleteNewsItems(items)
    }

    fun replaceFeedItems(feed: Feed, items: List<NewsItemResponse.Entry>): Observable<List<NewsItem>> = registerObservable.observeOn(update_scheduler).map {
        // Marking items searchable lets newsItemsWithTitleString, which filters on
        // searchable='true', find them.
        for (item in items) item.searchable = true
        feed.updateDerivedInfo(items)
        feedModel.store(listOf(feed))
        Thread.yield()
        _storeCompleteNewsItems(items)
        Thread.yield()
        // The feed's old playlist rows are deleted before the new items are linked, so the
        // playlist matches this list exactly.
        playlistCollection.delete(feed.id)
        Thread.yield()
        playlistCollection.storeItems(items, feed.id)
        items
    }

    /**
     * Only unlinks the feed's playlist rows; the news items stay until cleanup finds them
     * unreferenced.
     */
    fun clearFeed(feed: Feed) =
        registerObservable.observeOn(cleanup_scheduler).map {
            playlistCollection.delete(feed.id)
        }

    /**
     * Searches level by level: it checks this list, then the mediaList children of all its entries
     * together, and so on until it finds a match or an empty level gives null. For [A with media
     * [B, C]] and id C, the top level misses and the next level [B, C] returns C.
     */
    fun List<NewsItemResponse.Entry>.deepFindMediaItemById(itemId: String): NewsItemResponse.Entry? {
        if (isEmpty()) return null
        firstOrNull {it.id == itemId}?.apply {return this}
        val sublist = ArrayList<NewsItemResponse.Entry>()
        forEach {sublist.addAll(it.mediaList?: listOf())}
        return sublist.deepFindMediaItemById(itemId)
    }

    private fun historyItems(): List<HistoryItem> =
        historyItemModel.query(null, orderBy = readDateDesc, limit=HISTORY_LIMIT.toString())

    private fun savedItems(): List<SavedItem> =
        savedItemModel.query(null, orderBy = saveDateDesc)

    /**
     * The limit applies in the query before excluded types are filtered out, so limit 10 with 3
     * excluded rows yields 7 stories.
     */
    private fun storiesForFeed(feedId: String, limit: Int? = null, excludedTypes: Set<NewsItem.Type> = setOf()) =
        playlistCollection.query(feedId, limit=limit?.toString())
            .filter {!excludedTypes.contains(it.type)}

    fun filterOutRelated(list: List<Feed>): List<Feed> {
        // Takes the first non-null related id among the feeds and drops the feed with that id;
        // with no such id the list comes back unchanged. For [a related to r, b, r] it returns [a,
        // b].
        val relatedId = list.asSequence().map {it.related}.firstOrNull {it!=null} ?: return list
        return list.filter{it.id != relatedId}
    }

    private var cachedSearchResults = listOf<NewsItem>()

    @JvmOverloads
    fun storiesForSectionid(
        sectionId: String,
        excludedTypes: Set<NewsItem.Type> = setOf(),
        scheduler: Scheduler = ui_scheduler
    ): Observable<List<NewsItem>> {
        // Reserved section ids route to the saved list, the search result list or the history list
        // instead of a feed playlist.
        when (sectionId) {
            "XXXsaved" -> return saved()
            "XXXsearch" -> return Observable.just(cachedSearchResults)
            "XXXhistory" -> return history()
        }
        return registerObservable.observeOn(scheduler).map { storiesForFeed(sectionId, excludedTypes = excludedTypes) }
    }

    /**
     * Runs function inside the first log call, after start is taken, so the second line logs how
     * long that cleanup step took.
     */
    internal fun logCleanup(s: String, function: () -> Int) {
        var start = System.currentTimeMillis()
        NBCLog.d("LegacyModelStore", "Cleaned " + function() + " " + s)
        NBCLog.d("LegacyModelStore", "Clean " + s + " took " + (System.currentTimeMillis() - start) + "ms")
    }

    fun cleanup(): Observable<Unit> =
        registerObservable.observeOn(cleanup_scheduler).map {
            // Order matters here. Playlist orphans go first, so news items held only by dead
            // playlist rows become unreferenced. Content is cleared last, after its news items are
            // gone.
            dumpFeedCounts("BEFORE CLEANUP")
            var startTime = System.currentTimeMillis()
            // start by clearing out orphaned playlist items
            logCleanup("playlistItems", {playlistCollection.cleanupOrphans()})
            Thread.yield()
            logCleanup("newsItems", {newsItemModel.clearUnreferencedItems(
                // information can be deleted from newsItem if it is not referenced by:
                //  savedItems, historyItems, or playlistItems
                CleanupDependency(savedItemModel),
                CleanupDependency(historyItemModel),
                CleanupDependency(playlistCollection)
            )
            })
            Thread.yield()
            // Sweeps playlist orphans a second time, now that news items have been removed.
            logCleanup("mediaListItems", {playlistCollection.cleanupOrphans()})
            Thread.yield()
            logCleanup("newsItemContent", {newsItemContentModel
                    .clearUnreferencedItems(
                            // newsItemContent can be deleted if its newsItem has been deleted
                            CleanupDependency(newsItemModel)
            )})
            NBCLog.d("NBCModelstore", "Total cleanup time: " + (System.currentTimeMillis() - startTime) + "ms")
            dumpFeedCounts("AFTER CLEANUP")
        }

    /**
     * Logs each feed's playlist size, one count query per feed, so the counts can be compared
     * before and after cleanup.
     */
    internal fun dumpFeedCounts(s: String) {
        val feeds = LegacyModelStore@feedModel.query(null, orderBy = LegacyModelStore@feedOrder)
        Thread.yield()
        NBCLog.d("LegacyModelStore", "**** FEED COUNTS " + s)
        feeds.forEach {
            NBCLog.d("LegacyModelStore", "Feed " + it.id + " has " + LegacyModelStore@playlistCollection.countItemsInCollection(it.id) + " items")
            Thread.yield()
        }
        NBCLog.d("LegacyModelStore", "**********************")

    }

    /**
     * Returns the first feed by feedOrder whose bannerKey equals sitePath.
     */
    fun firstFeedByBannerKey(sitePath: String) =
        registerObservable.observeOn(ui_scheduler).map { feedModel.first("bannerKey=?", listOf(sitePath), feedOrder) }

    fun feedsByGroup(group: String): Observable<List<Feed>> =
            registerObservable.observeOn(ui_scheduler).map { feedModel.query("`group`=?", listOf(group), feedOrder) }

    /**
     * A null group becomes an empty string, and distinct keeps first occurrences, so names follow
     * feedOrder.
     */
    fun getGroupNames(): Observable<List<String>> =
            registerObservable.observeOn(ui_scheduler).map { feedModel.query(null, orderBy = feedOrder).map {it.group?:""}.distinct() }

    /**
     * The lowest numeric priority wins, and feedOrder breaks ties.
     */
    fun firstHighestFeedPriority() =
        registerObservable.observeOn(ui_scheduler).map { feedModel.first(orderBy = priorityFeedOrder) }

    /**
     * A null or empty id yields null without running a query.
     */
    fun feedById(id: String?) =
        registerObservable.observeOn(ui_scheduler).map { if (id.isNullOrEmpty()) null else feedModel.getById(id) }

    fun newsItemById(id: String?) =
        registerObservable.observeOn(ui_scheduler).map { newsItemModel.getById(id) }

    fun getPositionInFeed(itemId: String, feedId: String) =
        registerObservable.observeOn(ui_scheduler).map { StoryPosition(itemId, feedId, playlistCollection.positionOfItem(itemId, feedId)) }

    /**
     * Wrapping the query in % makes a substring match: bird becomes %bird%.
     */
    fun newsItemsWithTitleString(query: String) =
        registerObservable.observeOn(ui_scheduler).map {newsItemModel.query("title like ? AND searchable='true'", listOf("%" + query + "%")).also {cachedSearchResults = it}}

    fun getContent(itemId: String) =
        registerObservable.observeOn(ui_scheduler).map { newsItemContentModel.getById(itemId) }

    /**
     * Takes up to HISTORY_LIMIT history entries, newest first, and maps them to news items,
     * dropping entries whose item is not stored.
     */
    fun history() =
        registerObservable.observeOn(ui_scheduler).map {historyItems().map {newsItemModel.getById(it.id)}.filterNotNull()}

    /**
     * Same mapping as history, ordered by saveDate and with no cap.
     */
    fun saved() =
        registerObservable.observeOn(ui_scheduler).map {savedItems().map {newsItemModel.getById(it.id)}.filterNotNull()}

    fun playlistWithItemsForFeed(feed: Feed, limit: Int?) =
        registerObservable.observeOn(ui_scheduler).map { FeedCollection(feed, storiesForFeed(feed.id, limit = limit)) }

    /**
     * Wipes every registered model and the playlist links. It subscribes at once, reports errors
     * through ReportErrorObserver and returns the Subscription.
     */
    inner class Dangerous {
        fun reset(): Subscription {
            return registerObservable.observeOn(ui_scheduler).map {
                models.forEach {it.delete()}
                playlistCollection.clear()
            }.subscribe(ReportErrorObserver("reset database"))
        }
    }
    val dangerous = Dangerous()

}
