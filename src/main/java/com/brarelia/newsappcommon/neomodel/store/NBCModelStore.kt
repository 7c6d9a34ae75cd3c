/*
 * Keeps the app's feeds, news items, item content, saved items and reading history in SQL-backed
 * models, and hands every read and write out as an RxJava Observable. Each public query starts
 * from registerObservable, so the database migration has finished before any model is touched. The
 * work then moves with observeOn to one of three executors from one SimplePriorityScheduler:
 * cleanup uses priority 1, feed and item writes use 5, and most reads use 10. playlistCollection
 * links news items to feeds, and the cleanup pass deletes news items and content that no saved
 * item, history item or feed still references.
 */
package com.brarelia.newsappcommon.neomodel.store

import android.util.Pair
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.neomodel.model.Feed
import com.brarelia.newsappcommon.neomodel.model.HistoryItem
import com.brarelia.newsappcommon.neomodel.model.NewsItem
import com.brarelia.newsappcommon.neomodel.model.NewsItemContent
import com.brarelia.newsappcommon.neomodel.model.SavedItem
import com.brarelia.newsappcommon.neomodel.structures.FeedCollection
import com.brarelia.newsappcommon.neomodel.structures.NewsItemResponse
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.rx.observable
import com.brarelia.newsappcommon.utils.SimplePriorityScheduler
import rx.Observable
import rx.Scheduler
import rx.Subscription
import rx.schedulers.Schedulers
import java.util.Collections
import java.util.Date

/**
 * Builds its five models from the given SqlModelStore and registers each one in models, so that
 * reset and resetCaches reach all of them.
 */
class NBCModelStore(modelStore : SqlModelStore){

    /**
     * Groups destructive operations under the dangerous field so that callers have to reach them
     * on purpose.
     */
    inner class Dangerous{
        /**
         * Subscribes right away and returns the Subscription, so the wipe starts even if the
         * caller ignores the result. It waits for migration, deletes every registered model and
         * then clears the playlist links. Errors are reported through ReportErrorObserver rather
         * than thrown.
         */
        fun reset(): Subscription{
            return registerObservable.observeOn(ui_scheduler).map {
                for(model in models){
                    model.delete()
                }
                playlistCollection.clear()
            }.subscribe(ReportErrorObserver("reset database"))
        }


    }

    companion object{
        /**
         * Used both as the row limit for reading history and as the count passed to removeOlder
         * when a new history entry is added.
         */
        private var HISTORY_LIMIT = 25
        /**
         * Passed as the cache size to all five models.
         */
        private var CACHE_SIZE = 1204*1024
    }

    /**
     * A single priority manager backs all three schedulers below, so their executors share the one
     * instance named "NBCModelStore".
     */
    private val priorityManager = SimplePriorityScheduler("NBCModelStore")
    private val cleanup_scheduler = Schedulers.from(priorityManager.executorWithPriority(1))
    val update_scheduler = Schedulers.from(priorityManager.executorWithPriority(5))
    val ui_scheduler = Schedulers.from(priorityManager.executorWithPriority(10))

    /**
     * Filled only through addModel while the property initializers below run.
     */
    val models = ArrayList<Model<*>>()

    private fun <T: SqlModelStore.StorableModel> addModel(model: Model<T>) : Model<T>{
        models.add(model)
        return model
    }

    internal var feedModel = addModel(modelStore.modelOf(Feed::class.java, CACHE_SIZE, Feed.indices))
    internal var newsItemModel = addModel(modelStore.modelOf(NewsItem::class.java, CACHE_SIZE, NewsItem.indices))
    internal var newsItemContentModel = addModel(modelStore.modelOf(NewsItemContent::class.java, CACHE_SIZE, mapOf()))
    internal var savedItemModel = addModel(modelStore.modelOf(SavedItem::class.java, CACHE_SIZE, SavedItem.indices))
    internal var historyItemModel = addModel(modelStore.modelOf(HistoryItem::class.java, CACHE_SIZE, HistoryItem.indices))
    /**
     * Links news items to feeds through the "item" and "feed" columns. Every call site keys it by
     * feed id, and it returns items in stored order.
     */
    internal var playlistCollection = newsItemModel.collection("PlaylistItem", feedModel, "item", "feed")

    /* runs the database migration once; later subscribers get the replayed result */
    private val registerObservable: Observable<Unit> = {
        D.I().migrationUtils.migrate(D.I().application, D.I().appVals.newsItemsDatabaseName)
    }.observable()
            .subscribeOn(ui_scheduler)
            .replay(1)
            .autoConnect()


    /**
     * Casting to INTEGER makes the sort numeric, so feedOrder values "2" and "10" sort as 2 then
     * 10 rather than as the strings "10" then "2".
     */
    internal val feedOrder = "CAST(feedOrder AS INTEGER)"
    /**
     * Sorts by numeric priority first, then breaks ties within a priority by feed order.
     */
    internal val priorityFeedOrder = "CAST(priority AS INTEGER), CAST(feedOrder AS INTEGER)"
    private val readDateDesc = "CAST(readDate AS INTEGER) DESC"
    private val saveDateDesc = "CAST(saveDate AS INTEGER) DESC"

    /**
     * Holds the single Dangerous instance, bound to this store.
     */
    val dangerous = Dangerous()

    fun feeds() : Observable<List<Feed>> {
        return registerObservable.observeOn(update_scheduler).map { feedModel.query(null, null, feedOrder) }
    }

    /**
     * Takes newFeeds as the full new feed set, in display order. Each feed copies derived info
     * from its stored version, if one exists, and gets feedOrder 0, 1, 2 and so on by list
     * position. Stored feeds missing from the list are deleted. For ids a, b and c the delete runs
     * "id not in (?,?,?)" with those three ids.
     */
    fun replaceFeeds(newFeeds: List<Feed>): Observable<List<Feed>>{
        return registerObservable.observeOn(update_scheduler).map {
            var order = 0
            newFeeds.forEach { newFeed ->
                feedModel.getById(newFeed.id)?.let { newFeed.copyDerivedInfo(it) }
                newFeed.feedOrder = order++
                Thread.`yield`()
            }

            // The number of placeholders always equals newFeeds.size, so the delete's arguments
            // line up with the id list.
            feedModel.delete( "id not in (${newFeeds.joinToString(","){"?"}})" , newFeeds.map{it.id})
            Thread.`yield`()

            feedModel.store(newFeeds)

            Thread.`yield`()

            newFeeds
        }
    }

    /**
     * Callers must already be on a store scheduler after migration. It returns the row results of
     * the news item store call, not those of the content store.
     */
    private fun _storeCompleteNewsItems(items: List<NewsItemResponse.Entry>): List<Long> {
        val theResult = newsItemModel.store(items)

        // Content rows are written only for entries that have tags or have non-empty content.
        // Entries with null or empty content and no tags get no content row here.
        val content = items
                .asSequence()
                .filter { (it.tags ?: emptyList()).isNotEmpty() || !it.content.isNullOrEmpty() }
                .map { NewsItemContent(it.id, it.content ?: "", it.tags, it.mediaList) }
                .toList()

        newsItemContentModel.store(content)

        Thread.`yield`()
        return theResult
    }

    /**
     * Stores entries and their content without touching any feed or playlist link.
     */
    fun storeCompleteNewsItems(items: List<NewsItemResponse.Entry>): Observable<List<Long>> {
        return registerObservable.observeOn(update_scheduler).map { _storeCompleteNewsItems(items) }
    }

    /**
     * Marks every entry searchable so that newsItemsWithTitleString can find it. It stores the
     * feed's updated derived info, then stores the items and their content, then replaces the
     * feed's playlist. The old links are deleted before the new ones are stored, so the feed ends
     * up holding exactly these items in this order. Returning items as List<NewsItem> requires
     * Entry to be a NewsItem subtype.
     */
    fun replaceFeedItems(feed: Feed, items: List<NewsItemResponse.Entry>): Observable<List<NewsItem>> {
        return registerObservable.observeOn(update_scheduler).map {
            items.forEach { it.setSearchable(true) }
            feed.updateDerivedInfo(items)

            feedModel.store(listOf(feed))
            Thread.`yield`()

            _storeCompleteNewsItems(items)
            Thread.`yield`()
            playlistCollection.delete(feed.id)
            Thread.`yield`()
            playlistCollection.storeItems(items, feed.id)
            items
        }
    }

    /**
     * Removes only the feed's playlist links and emits the count from the delete. The feed row and
     * the news items stay until cleanup.
     */
    fun clearFeed(feed:Feed): Observable<Int> {
        return registerObservable.observeOn(cleanup_scheduler).map { playlistCollection.delete(feed.id) }
    }

    fun feedsByPlaylistType(playlistType: Feed.PlaylistType): Observable<List<Feed>>{
        return registerObservable.observeOn(ui_scheduler).map { feedModel.query("_playlistTypeRaw=?", listOf(playlistType), feedOrder) }
    }

    fun feedsByType(type: Feed.Type): Observable<List<Feed>>{
        return registerObservable.observeOn(ui_scheduler).map { feedModel.query("_typeRaw=?", listOf(type), feedOrder) }
    }

    fun feedsByGroup(group: String): Observable<List<Feed>>{
        return registerObservable.observeOn(ui_scheduler).map { feedModel.query("`group`=?", listOf(group), feedOrder) }
    }

    /**
     * Groups are read in feed order. A null group becomes "", and distinct keeps each name at its
     * first position.
     */
    fun getGroupNames(): Observable<List<String>>{
        return registerObservable.observeOn(ui_scheduler).map { feedModel.query(null, null, feedOrder).map { it.group ?: "" }.distinct() }
    }

    /**
     * Queries fallbackId only when the first lookup emits null, which includes a null or empty id.
     */
    fun feedByIdWithFallback(id:String?, fallbackId:String?): Observable<Feed?> {
        return feedById(id).flatMap {
            if (it != null) {
                Observable.just(it)
            } else {
                feedById(fallbackId)
            }
        }
    }

    fun feedById(id:String?) : Observable<Feed?> {
        // A null or empty id emits null without running any query.
        return registerObservable.observeOn(ui_scheduler).map { if (id.isNullOrEmpty()) null else feedModel.getById(id!!) }
    }

    fun feedByPushTag(pushTag: String?): Observable<Feed?> {
        // Loads all feeds on update_scheduler and scans them in memory. A null pushTag matches the
        // first feed whose pushTag is also null.
        return feeds().flatMap { feeds -> return@flatMap Observable.just(feeds.firstOrNull { it.pushTag == pushTag }) }
    }

    fun firstHighestFeedPriority(): Observable<Feed?>{
        // Returns the first feed by ascending numeric priority, with ties broken by feedOrder.
        return registerObservable.observeOn(ui_scheduler).map { feedModel.first(null, null, priorityFeedOrder) }
    }

    fun firstFeedIdContainingItem(itemId: String): Observable<String?>{
        return registerObservable.observeOn(ui_scheduler).map { playlistCollection.containingItem(itemId).firstOrNull() }
    }

    fun newsItemById(id: String) : Observable<NewsItem?> {
        return registerObservable.observeOn(ui_scheduler).map { newsItemModel.getById(id) }
    }

    fun firstFeedByBannerKey(sitePath: String): Observable<Feed?>{
        return registerObservable.observeOn(ui_scheduler).map { feedModel.first("bannerKey=?", listOf(sitePath), feedOrder) }
    }

    fun getPositionInFeed(itemId:String, feedId:String): Observable<StoryPosition> {
        return registerObservable.observeOn(ui_scheduler).map { StoryPosition(itemId, feedId, playlistCollection.positionOfItem(itemId, feedId)) }
    }

    fun getPositionInFirstFeedContaining(itemId: String) : Observable<StoryPosition>{
        // When no feed contains the item, the position is looked up with an empty feed id.
        return firstFeedIdContainingItem(itemId).flatMap { feedId -> getPositionInFeed(itemId, feedId ?: "") }
    }

    fun newsItemsWithTitleString(query: String): Observable<List<NewsItem>> {
        // Matches the query anywhere in the title, and only for rows stored with searchable set to
        // 'true'.
        return registerObservable.observeOn(ui_scheduler).map { newsItemModel.query("title like ? AND searchable='true'", listOf("%$query%")) }
    }

    fun getContent(itemId: String): Observable<NewsItemContent?>{
        return registerObservable.observeOn(ui_scheduler).map { newsItemContentModel.getById(itemId) }
    }

    /**
     * Searches one nesting level at a time. With top-level entries A and B holding media [C] and
     * [D, E], it checks A and B, then C, D and E, then their media lists. The first match wins,
     * and an empty level ends the search with null.
     */
    fun deepFindMediaItemById(receiver:List<NewsItemResponse.Entry>, itemId: String): NewsItemResponse.Entry? {
        if (receiver.isEmpty()) {
            return null
        }

        return receiver.firstOrNull { it.id == itemId }
                ?: deepFindMediaItemById(receiver.flatMap{it.mediaList ?: emptyList()}, itemId)
    }

    fun getHostedMediaItem(hostId: String, itemId: String): Observable<NewsItem>{
        // Emits null when the host has no content row or no media list.
        return getContent(hostId).map { content -> content?.mediaList?.let { deepFindMediaItemById(it, itemId) } }
    }

    /**
     * The hosted path runs only when hostId is non-empty and differs from itemId. Otherwise the
     * item is read directly from the news item table.
     */
    fun getMediaItem(hostId: String?, itemId: String): Observable<NewsItem> {
        return when {
            !hostId.isNullOrEmpty() && hostId != itemId -> getHostedMediaItem(hostId!!, itemId)
            else -> newsItemById(itemId)
        }
    }

    /**
     * Returns at most HISTORY_LIMIT rows, with the most recent readDate first.
     */
    private fun historyItems(): List<HistoryItem> = historyItemModel.query(null, null, readDateDesc, HISTORY_LIMIT.toString())


    fun history() : Observable<List<NewsItem>> {
        // mapNotNull drops history entries whose news item row is missing, so the list can be
        // shorter than the history.
        return registerObservable.observeOn(ui_scheduler).map { historyItems().mapNotNull { newsItemModel.getById(it.id) } }
    }

    /**
     * Starts a separate fetch of the item when it isn't local, without waiting for it. It trims
     * old history through removeOlder, then stores the new entry dated now. It emits the first
     * store result, or null if there is none.
     */
    fun addToHistory(id: String):  Observable<Long?> {
        return registerObservable.observeOn(ui_scheduler).map {
            HistoryItem(id, Date()).let {
                D.I().apiManager.getNewsItemIfNotLocal(id).subscribe(ReportErrorObserver("addToHistory"))
                val numberOfItemsDeleted = historyItemModel.removeOlder("readDate", HISTORY_LIMIT)
                if(numberOfItemsDeleted > 0) NBCLog.d("NBCModelStore", "Deleted $numberOfItemsDeleted old history items")
                historyItemModel.store(listOf(it)).firstOrNull()
            }
        }
    }

    /**
     * Deletes every history row and emits the count.
     */
    fun deleteHistory(): Observable<Int>{
        return registerObservable.observeOn(ui_scheduler).map {
            historyItemModel.delete()
        }
    }

    /**
     * Newest saves come first, and unlike history there is no row limit.
     */
    private fun savedItems(): List<SavedItem> = savedItemModel.query(null, null, saveDateDesc)

    fun saved() : Observable<List<NewsItem>> {
        return registerObservable.observeOn(ui_scheduler).map { savedItems().mapNotNull { newsItemModel.getById(it.id) } }
    }

    fun isSaved(itemId: String): Observable<Boolean>{
        return registerObservable.observeOn(ui_scheduler).map {
            savedItemModel.getById(itemId) != null
        }
    }

    /**
     * Saving also starts a background fetch of the item, so that saved() can resolve it later.
     * Unsaving deletes the row by id.
     */
    fun setSaved(id: String, saved: Boolean): Observable<Unit>{
        return registerObservable.observeOn(ui_scheduler).map {
            if(saved){
                D.I().apiManager.getNewsItemIfNotLocal(id).subscribe(ReportErrorObserver("setSaved"))
                savedItemModel.store(listOf(SavedItem(id, Date())))
            }else{
                savedItemModel.deleteById(id)
            }
            Unit
        }
    }

    /**
     * concatMap keeps the group's feed order in the output, and toList emits a single list once
     * every feed's collection is built.
     */
    fun groupCollections(group: String, excludeRelated: Boolean, limit: Int?): Observable<List<FeedCollection>> {
        return feedsByGroup(group)
                .map { if (excludeRelated) filterOutRelated(it) else it }
                .flatMap { Observable.from(it) }
                .concatMap { playlistWithItemsForFeed(it, limit) }
                .toList()
    }

    /**
     * Takes the first non-null related id in list order and removes the feed with that id. For
     * feeds [x(related=z), y, z] the result is [x, y]. If no feed has a related id, the list is
     * returned unchanged.
     */
    fun filterOutRelated(list: List<Feed>): List<Feed> {
        val relId = list.asSequence().map { it.related }.firstOrNull { it != null }
        return if (relId == null) list else list.filter { it.id != relId }
    }


    fun playlistWithItemsForFeed(feed: Feed, limit: Int?): Observable<FeedCollection> {
        return registerObservable
                .observeOn(ui_scheduler)
                .map { FeedCollection(feed, storiesForFeed(feed.id, limit)) }
    }

    /**
     * Served as-is for the "XXXsearch" section. Nothing in this class assigns it.
     */
    var cachedSearchResults: List<NewsItem> = Collections.emptyList()

    /**
     * The limit is applied in the query before excludedTypes are filtered out. With limit 10 and 3
     * excluded items among those 10, only 7 come back.
     */
    private fun storiesForFeed(feedId: String, limit: Int? = null,
                       excludedTypes:Set<NewsItem.Type> = emptySet()) : List<NewsItem>{
        return playlistCollection.query(feedId, null, null, limit?.toString()).filter { !excludedTypes.contains(it.type) }
    }

    @JvmOverloads
    fun storiesForSectionid(sectionId: String,
                            excludedTypes:Set<NewsItem.Type> = emptySet(),
                            scheduler: Scheduler = ui_scheduler) : Observable<List<NewsItem>>{
        // For the three special section ids, excludedTypes and scheduler are ignored, and saved
        // and history use their own schedulers.
        return when(sectionId){
            "XXXsaved"      -> saved()
            "XXXsearch"     -> Observable.just(cachedSearchResults)
            "XXXhistory"    -> history()
            else            -> registerObservable.observeOn(scheduler).map { storiesForFeed(sectionId, null, excludedTypes) }
        }
    }

    @JvmOverloads
    fun storiesForSectionidWithFeedIfExists(sectionId: String,
                                  excludedTypes:Set<NewsItem.Type> = emptySet(),
                                            scheduler: Scheduler = ui_scheduler) : Observable<Pair<Feed, List<NewsItem>>> {
        // zip pairs one emission from each source. For special section ids, feedById usually emits
        // null, so the Pair's first value can be null.
        return Observable.zip(feedById(sectionId), storiesForSectionid(sectionId, excludedTypes, scheduler)){ a, b -> Pair(a, b)}
    }

    fun storiesForSectionIdIncludingStory(sectionId: String,
                                          itemId: String,
                                          excludedTypes:Set<NewsItem.Type> = emptySet()) : Observable<List<NewsItem>>{
        // If the story isn't in the section's list, it is loaded and put first. If it can't be
        // found, the RuntimeException thrown inside map reaches subscribers as onError.
        return storiesForSectionid(sectionId, excludedTypes).flatMap { stories ->
            if(stories.none { it.id == itemId }) newsItemById(itemId).map {
                it?.let { arrayListOf(it).apply { addAll(stories) } } ?: throw RuntimeException("Story not found")
            } else {
                Observable.just(stories)
            }
        }
    }

    /**
     * Logging only: it reads all feeds and counts each feed's playlist links.
     */
    private fun dumpFeedCounts(tag: String) {
        feedModel.query(null, null, feedOrder).apply {
            Thread.`yield`()
            NBCLog.d("NBCModelStore", "**** FEED COUNTS " + tag)
            forEach {
                val numItems = playlistCollection.countItemsInCollection(it.id)
                NBCLog.d("NBCModelStore", "Feed ${it.id} has ${numItems} items")
                Thread.`yield`()
            }
            NBCLog.d("NBCModelStore", "**********************")
        }
    }

    /**
     * Runs action once, then logs the count it returns and the elapsed milliseconds.
     */
    internal fun logCleanup(type:String, action:()->Int){
        val cleanupStart = System.currentTimeMillis()
        val cleaned = action()
        NBCLog.d("NBCModelStore", "Cleaned ${cleaned} ${type}")
        val cleanupDuration = System.currentTimeMillis() - cleanupStart
        NBCLog.d("NBCModelStore", "Clean ${type} took ${cleanupDuration}ms")
    }

    /**
     * Steps run in dependency order on cleanup_scheduler. Orphaned playlist links go first. Then
     * news items go that no saved item, history item or playlist link references. Then orphaned
     * links are cleared again. Content rows go last, because they depend on the news items left
     * after the second step.
     */
    fun cleanup(): Observable<Unit>{
        return registerObservable.observeOn(cleanup_scheduler).map {
            dumpFeedCounts("BEFORE CLEANUP")

            val cleanupStart = System.currentTimeMillis()

            logCleanup("playlistItems") { playlistCollection.cleanupOrphans() }
            Thread.`yield`()
            logCleanup("newsItems") {
                newsItemModel.clearUnreferencedItems(
                    SqlModelStore.CleanupDependency(savedItemModel as SqlModelStore.Table),
                    SqlModelStore.CleanupDependency(historyItemModel as SqlModelStore.Table),
                    SqlModelStore.CleanupDependency(playlistCollection)
                )
            }
            Thread.`yield`()
            logCleanup("mediaListItems") { playlistCollection.cleanupOrphans() }
            Thread.`yield`()
            logCleanup("newsItemContent") { newsItemContentModel.clearUnreferencedItems(SqlModelStore.CleanupDependency(newsItemModel as SqlModelStore.Table)) }

            val totalCleanupTime = System.currentTimeMillis() - cleanupStart
            NBCLog.d("NBCModelstore", "Total cleanup time: ${totalCleanupTime}ms")

            dumpFeedCounts("AFTER CLEANUP")
        }
    }

    /**
     * Clears each model's in-memory cache on the caller's thread, without waiting for migration.
     * Stored rows are left alone.
     */
    fun resetCaches(){
        models.forEach { it.clearCache() }
    }
}
