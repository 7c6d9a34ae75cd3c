/*
 * Fronts DatabaseReader with several LRU caches and in-memory swatch lists, all held in static
 * fields so that every Model instance shares them. The first instance builds the caches. Each
 * cache's create override loads a missing entry from the database, so a get on a miss falls
 * through to the reader. Swatch lists are cached per collection id and per NewsItemType ordinal.
 * Higher-level methods assemble story lists for history, favourites, search, sections, the cover
 * mix and storylines from these caches.
 */
package com.brarelia.newsappcommon.model;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Process;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.FeedMeta;
import com.brarelia.newsappcommon.model.data.HistoryItem;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.Storyline;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.sql.DatabaseReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class Model {

    /**
     * Keyed by NewsItemType ordinal; sections and playlists are ordered from feed metadata, other
     * types come straight from the database.
     */
    private static NewsItemSwatchByTypeCache newsItemSwatchByTypeCache = null;
    /**
     * Keyed by collection id; each list is deduplicated by swatch id and may have link-out
     * swatches moved to the end.
     */
    private static NewsItemSwatchByIdCache newsItemsSwatchByIdCache = null;
    private static NewsItemsCache newsItemsCache = null;
    private static NewsItemSwatchCache newsItemSwatchCache = null;
    private static CopyOnWriteArrayList<NewsItemSwatch> calloutsCache = null;
    private static CopyOnWriteArrayList<NewsItemSwatch> searchResultsCache = null;

    private final DatabaseReader databaseReader = new DatabaseReader();

    /**
     * LruCache counts one unit per entry by default, so these limits are entry counts: 500
     * swatches, 4 type lists, 10 collections and 40 full news items.
     */
    private static final int newsItemSwatchCacheSize = 500;
    private static final int swatchByTypeCacheMaxSize = 4;
    private static final int collectionSwatchCacheMaxSize = 10;
    private static final int cacheMaxSize = 40;
    private static Favourites favourites;
    private static History history;
    /**
     * Milliseconds since the epoch; null until the first constructor reads it from preferences.
     */
    private static Long lastUpdate = null;
    private final SharedPreferences prefs = new ApplicationConfiguration().getAppPrefs();

    /**
     * Each shared object is built only when still null, so later instances reuse it. The by-id
     * cache must exist before updateCalloutsCache, which reads through it. Favourites receives
     * this first Model.
     */
    public Model() {
        if (newsItemsCache == null) {
            newsItemsCache = new NewsItemsCache(cacheMaxSize);
        }
        if (newsItemSwatchCache == null) {
            newsItemSwatchCache = new NewsItemSwatchCache(newsItemSwatchCacheSize);
        }
        if (newsItemsSwatchByIdCache == null) {
            newsItemsSwatchByIdCache = new NewsItemSwatchByIdCache(collectionSwatchCacheMaxSize);
        }
        if (newsItemSwatchByTypeCache == null) {
            newsItemSwatchByTypeCache = new NewsItemSwatchByTypeCache(swatchByTypeCacheMaxSize);
        }
        if (calloutsCache == null) {
            updateCalloutsCache();
        }

        if (searchResultsCache == null) {
            searchResultsCache = new CopyOnWriteArrayList<NewsItemSwatch>();
        }

        if (favourites == null) {
            favourites = new Favourites(this);
        }

        if (history == null) {
            history = new History();
        }

        if (lastUpdate == null) {
            // With no stored value, the timestamp defaults to the current time.
            lastUpdate = prefs.getLong("modelLastUpdated", new Date().getTime());
        }
    }

    /**
     * Empties only the full-item and single-swatch caches and the callout and search lists; the
     * by-id and by-type caches keep their entries.
     */
    public synchronized void clearCaches(boolean callGc) {
        if (newsItemsCache != null) newsItemsCache.evictAll();
        if (newsItemSwatchCache != null) newsItemSwatchCache.evictAll();

        if (calloutsCache != null) calloutsCache = new CopyOnWriteArrayList<NewsItemSwatch>();
        if (searchResultsCache != null) searchResultsCache.clear();
    }

    public synchronized void evictSwatchByTypeCache() {
        newsItemSwatchByTypeCache.evictAll();
    }

    public int getStoriesCount() {
        return databaseReader.getStoriesCount();
    }

    /**
     * The cache get runs create on a miss, so swatches is null only when the database had no
     * swatch list for the collection. In that case the ids are queried directly, and the result is
     * null if that query also returns null.
     */
    public CopyOnWriteArrayList<Integer> getNewsItemIdsByCollectionCached(int collectionId) {
        CopyOnWriteArrayList<NewsItemSwatch> swatches = newsItemsSwatchByIdCache.get(collectionId);
        CopyOnWriteArrayList<Integer> list = null;
        if (swatches != null) {
            list = extractIds(swatches);
        } else {
            Collection<Integer> temp = databaseReader.getNewsItemIdsByCollectionId(collectionId);
            if (temp != null) list = new CopyOnWriteArrayList<Integer>(temp);
        }
        return list;
    }

    public static CopyOnWriteArrayList<NewsItemSwatch> getCalloutsCache() {
        return calloutsCache;
    }

    /**
     * Resolves the callout collection through the by-id cache. When a list is found, calloutsCache
     * is the same list object stored in that cache; otherwise it becomes an empty list, so it is
     * never null after this call.
     */
    public void updateCalloutsCache() {
        CopyOnWriteArrayList<NewsItemSwatch> temp = getNewsItemSwatchesByCollectionCached(DataHelpers
                .toNewsItemId("callout"));

        if (temp == null) {
            calloutsCache = new CopyOnWriteArrayList<NewsItemSwatch>();
        } else {
            calloutsCache = temp;
        }
    }

    private CopyOnWriteArrayList<Integer> extractIds(CopyOnWriteArrayList<NewsItemSwatch> swatches) {
        CopyOnWriteArrayList<Integer> ids = new CopyOnWriteArrayList<Integer>();
        for (NewsItemSwatch item : swatches) {
            ids.add(item.id);
        }
        return ids;
    }

    /**
     * A miss builds the list through NewsItemSwatchByTypeCache.create.
     */
    public CopyOnWriteArrayList<NewsItemSwatch> getSwatchesByTypeCached(NewsItemType type) {
        return newsItemSwatchByTypeCache.get(type.ordinal());
    }

    public Cursor getSwatchCursorWithTitleSubstring(String substring) {
        return databaseReader.getSwatchCursorWithTitleSubstring(substring);
    }

    public Cursor getVideoSwatchesCursor() {
        return databaseReader.getVideoSwatchesCursor();
    }

    public CopyOnWriteArrayList<NewsItemSwatch> getSwatchesWithTitleSubstring(String queryStr) {
        Collection<NewsItemSwatch> temp = databaseReader.getSwatchesWithTitleSubstring(queryStr);
        CopyOnWriteArrayList<NewsItemSwatch> result = null;
        if (temp != null) result = new CopyOnWriteArrayList<NewsItemSwatch>(temp);
        return result;
    }

    public CopyOnWriteArrayList<NewsItemSwatch> getNewsItemSwatchesByCollectionCached(int collectionId) {
        return newsItemsSwatchByIdCache.get(collectionId);
    }

    /**
     * Id 0 is treated as no item and returns null without touching the cache; any other id loads
     * from the database on a miss.
     */
    public NewsItem getNewsItemCached(int newsItemId) {
        return newsItemId != 0 ? newsItemsCache.get(newsItemId) : null;
    }

    public NewsItemSwatch getNewsItemSwatchCached(int newsItemId) {
        return newsItemId != 0 ? newsItemSwatchCache.get(newsItemId) : null;
    }

    public NewsItemSwatch getNewsItemSwatch(int newsItemId) {
        return databaseReader.getNewsItemSwatch(newsItemId);
    }

    /**
     * Stores the item directly, bypassing create and any database read.
     */
    public void addNewsItemSeed(NewsItem newsItem) {
        newsItemsCache.put(newsItem.getId(), newsItem);
    }

    /**
     * Goes through putSorted, which may reorder the caller's list in place before storing that
     * same object.
     */
    public void addSwatchSeed(CopyOnWriteArrayList<NewsItemSwatch> swatches, int collectionId) {
        if (swatches != null) {
            newsItemsSwatchByIdCache.putSorted(collectionId, swatches);
        }
    }

    /**
     * Fetching the list may build it from the database. A swatch with a matching id is replaced at
     * its position, and a new one is appended. When no list exists for the type, nothing is
     * stored.
     */
    public void addSwatchByTypeSeed(NewsItemSwatch swatch, NewsItemType type) {
        CopyOnWriteArrayList<NewsItemSwatch> swatches =
                newsItemSwatchByTypeCache.get(type.ordinal());
        boolean found = false;
        if (swatches != null) {
            for (int i = 0; i < swatches.size(); i++) {
                if (swatches.get(i).id == swatch.id) {
                    swatches.set(i, swatch); //just update
                    found = true;
                    break;
                }
            }
            if (!found) {
                swatches.add(swatch);
            }
        }
    }


    public Favourites getFavourites() {
        return favourites;
    }

    public History getHistory() {
        return history;
    }

    /**
     * Copies into an ArrayList; returns null when the reader returns null.
     */
    public ArrayList<VideoNewsItem> getVideos(int limit) {
        Collection<VideoNewsItem> temp = databaseReader.getAllVideos(limit);
        return temp != null ? new ArrayList<VideoNewsItem>(temp) : null;
    }

    /**
     * Integer.MIN_VALUE stands for no parent collection.
     */
    public int getFirstCollectionIdForChildId(int newsItemId) {
        Integer result = databaseReader.getCollectionIdForChildId(newsItemId);
        return result != null ? result : Integer.MIN_VALUE;
    }

    /**
     * Reads the collection from the database, not the cache, and reseeds the by-id cache with it.
     * putSorted may reorder this same list object first, so positions follow the sorted order.
     * Only entry, video and slideshow swatches count, and pos starts at -1 and is incremented
     * before the id check. For types [section, entry, video with the target id], pos goes -1, 0, 1
     * and the result is 1. An absent id yields the story count minus one.
     */
    public int getPositionOfStoryInCollection(int newsItemId, int collectionId) {
        int pos = -1;
        Collection<NewsItemSwatch> temp = databaseReader.getNewsItemSwatchesByCollectionId(collectionId);
        if (temp != null) {
            CopyOnWriteArrayList<NewsItemSwatch> swatches = new CopyOnWriteArrayList<>(temp);
            addSwatchSeed(swatches, collectionId);
            for (NewsItemSwatch swatch : swatches) {
                if (swatch.type == NewsItemType.entry
                        || swatch.type == NewsItemType.video
                        || swatch.type == NewsItemType.slideshow) {
                    pos++;
                }
                if (newsItemId == swatch.id) {
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Warms newsItemsCache on a background-priority thread; the cache get loads the item from the
     * database if it is missing.
     */
    public void preloadNewsItem(final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                getNewsItemCached(id);
            }
        }).start();
    }

    public LruCache<Integer, NewsItem> getNewsItemsCache() {
        return newsItemsCache;
    }

    public void removeNewsItemFromCache(int id) {
        newsItemsCache.remove(id);
    }

    /**
     * Removing and then getting forces create to rebuild the list for this type ordinal from
     * current data.
     */
    public void updateCacheByTypeOrder(int type) {
        newsItemSwatchByTypeCache.remove(type);
        newsItemSwatchByTypeCache.get(type);
    }

    /**
     * SharedPreferences.Editor.apply exists from API 9 and writes asynchronously; older versions
     * use the synchronous commit, hence the NewApi suppression.
     */
    @SuppressLint("NewApi")
    public void updateLastUpdatedDate() {
        lastUpdate = new Date().getTime();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("modelLastUpdated", lastUpdate);
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Returns the shared timestamp in milliseconds, unboxed from the static Long.
     */
    public static long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Stores the caller's list object itself, so later changes to it show up in the cached
     * results.
     */
    public void setSearchResults(CopyOnWriteArrayList<NewsItemSwatch> results) {
        searchResultsCache = results;
    }

    public CopyOnWriteArrayList<NewsItemSwatch> getCachedSearchResults() {
        return searchResultsCache;
    }

    /**
     * Negative section ids select sources: -1 gives the first 25 history entries, -2 gives
     * favourites, -3 gives the cached search results, and any other id gives the cached
     * collection. The source is appended to temp, and temp is then filtered in place.
     */
    public void addStoriesFromSectionId(CopyOnWriteArrayList<NewsItemSwatch> temp, int sectionId) {
        // add from history
        if (sectionId == -1) {
            CopyOnWriteArrayList<HistoryItem> history = getHistory().getAllHistory();
            for (int i = 0; i < Math.min(25, history.size()); i++) {
                HistoryItem item = history.get(i);
                // A history swatch without a title is replaced by a fresh database read of the
                // swatch with that id.
                if (item.data.title != null) {
                    temp.add(item.data);
                } else {
                    temp.add(getNewsItemSwatch(item.data.id));
                }
            }
        }
        // add from favourites
        else if (sectionId == -2) {
            Favourites favs = getFavourites();
            for (NewsItem i : favs.getAllFavourites()) {
                // Favourites hold full NewsItems, so each one is wrapped in a swatch.
                temp.add(new NewsItemSwatch(i));
            }
        }
        // add from search results
        else if (sectionId == -3) {
            CopyOnWriteArrayList<NewsItemSwatch> searches = getCachedSearchResults();
            for (NewsItemSwatch res : searches) {
                temp.add(res);
            }
        }
        // add from feed section
        else {
            if (getNewsItemSwatchesByCollectionCached(sectionId) != null) {
                temp.addAll(getNewsItemSwatchesByCollectionCached(sectionId));
            }
        }

        if (temp != null) {
            // Removes every non-null swatch that is not an entry, video or slideshow; null entries
            // stay. The i-- re-checks the element that shifted into the removed slot. For
            // [section, entry], i=0 removes the section, i becomes -1 and then 0, and the entry is
            // checked.
            for (int i = 0; i < temp.size(); i++) {
                NewsItemSwatch swatch = temp.get(i);
                if (swatch != null) {
                    if (swatch.type != NewsItemType.entry
                            && swatch.type != NewsItemType.video
                            && swatch.type != NewsItemType.slideshow) {
                        temp.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Starts from the story swatches of the cover collection. It then scans the cached section
     * list, where a section whose original id contains "callout" becomes the callout source (the
     * last match wins). Each favourite section contributes its story swatches. If the section list
     * is null, outSwatches is left unchanged, even for cover stories.
     */
    public void addStoriesForCoverMix(CopyOnWriteArrayList<NewsItemSwatch> outSwatches) {

        ArrayList<NewsItemSwatch> temp = new ArrayList<NewsItemSwatch>();

        CopyOnWriteArrayList<NewsItemSwatch> cover =
                getNewsItemSwatchesByCollectionCached(DataHelpers.toNewsItemId("cover"));
        if (cover != null) {
            for (NewsItemSwatch s : cover) {
                if ((s.type == NewsItemType.entry
                        || s.type == NewsItemType.video
                        || s.type == NewsItemType.slideshow)) {
                    temp.add(s);
                }
            }
        }

        Favourites favorites = getFavourites();

        //blend only when a favourite section contributed stories
        boolean shouldBlend = false;

        CopyOnWriteArrayList<NewsItemSwatch> sectionsCached = getSwatchesByTypeCached(NewsItemType.section);
        CopyOnWriteArrayList<NewsItemSwatch> calloutSection = null;
        CopyOnWriteArrayList<NewsItemSwatch> sectionSwatches;

        if (sectionsCached != null) {
            for (NewsItemSwatch s : sectionsCached) {
                if (s.originalId.toLowerCase(Locale.US).contains("callout")) {
                    calloutSection = getNewsItemSwatchesByCollectionCached(s.id);
                } else if (favorites.containsFavourite(s.id)) {
                    sectionSwatches = getNewsItemSwatchesByCollectionCached(s.id);

                    if (sectionSwatches != null) {
                        for (NewsItemSwatch swatch : sectionSwatches) {
                            if (swatch.type == NewsItemType.entry
                                    || swatch.type == NewsItemType.video
                                    || swatch.type == NewsItemType.slideshow) {
                                temp.add(swatch);
                            }
                        }
                    }

                    shouldBlend = true;
                }
            }

            // Blending runs only when at least one favourite section added stories.
            if (shouldBlend) {
                //add remaining callout stories to temp
                if (calloutSection != null) {
                    for (NewsItemSwatch swatch : calloutSection) {
                        if ((swatch.type == NewsItemType.entry
                                || swatch.type == NewsItemType.video
                                || swatch.type == NewsItemType.slideshow)) {
                            temp.add(swatch);
                        }
                    }
                }
                boolean considered;
                // Merges each candidate into outSwatches by scanning from the front. A swatch with
                // the same id seen before the insertion point is skipped. Otherwise the candidate
                // goes before the first older swatch, or at the end. For published times [30, 10],
                // a swatch at 20 lands at index 1, giving [30, 20, 10].
                for (NewsItemSwatch swatch : temp) {
                    considered = false;
                    for (int i = 0; i < outSwatches.size(); i++) {
                        NewsItemSwatch curr = outSwatches.get(i);

                        if (curr.id == swatch.id) {
                            considered = true;
                            break;
                        }
                        if (curr.published < swatch.published) {
                            outSwatches.add(i, swatch);
                            considered = true;
                            break;
                        }
                    }

                    if (!considered) {
                        outSwatches.add(swatch);
                    }
                }
            } else {
                // Without favourites, every callout swatch, of any type, is inserted into temp
                // before the first older item. temp is then appended to outSwatches with no id
                // check.
                boolean considered;
                if (calloutSection != null) {
                    for (NewsItemSwatch callout : calloutSection) {
                        considered = false;

                        for (int i = 0; i < temp.size(); i++) {
                            if (temp.get(i).published < callout.published) {
                                temp.add(i, callout);
                                considered = true;
                                break;
                            }
                        }

                        if (!considered) {
                            temp.add(callout);
                        }
                    }
                }

                outSwatches.addAll(temp);
            }
        }
    }

    /**
     * Keeps only swatches of type video whose full item, loaded through the cache, is a
     * VideoNewsItem; an id of 0 or a failed load yields null and is dropped.
     */
    public ArrayList<VideoNewsItem> getVideoNewsItemsFromSwatches(Collection<NewsItemSwatch> swatches) {
        ArrayList<VideoNewsItem> videos = new ArrayList<VideoNewsItem>();
        NewsItem video;
        for (NewsItemSwatch swatch : swatches) {
            if (swatch.type == NewsItemType.video) {
                video = getNewsItemCached(swatch.id);
                if (video instanceof VideoNewsItem) {
                    videos.add((VideoNewsItem) video);
                }
            }
        }
        return videos;
    }

    /**
     * Uses only feed metas whose playlist type is "TOP STORYLINES". Storylines are grouped by
     * cover title in a LinkedHashMap, so output follows first-seen order. Metas that share a cover
     * title merge into one Storyline whose title and ids come from the first meta. The index
     * restarts at 0 for each meta, so merged swatches get indices from 0 again.
     */
    public List<Storyline> loadStorylines() {
        Collection<FeedMeta> metas = ModelLoader.getFeedMetas();
        LinkedHashMap<String, Storyline> storylines = new LinkedHashMap<String, Storyline>();

        int index;

        for (FeedMeta meta : metas) {
            if (meta.playlistType != null && meta.playlistType.equals("TOP STORYLINES")) {
                List<NewsItemSwatch> swatches = Model.this.getNewsItemSwatchesByCollectionCached(DataHelpers.toNewsItemId(meta.originalId));

                if (swatches != null) {
                    index = 0;
                    for (NewsItemSwatch swatch : swatches) {
                        if (storylines.containsKey(meta.coverTitle)) {
                            storylines.get(meta.coverTitle).addSwatch(swatch, index);
                        } else {
                            Storyline stl = new Storyline();
                            stl.addSwatch(swatch, index);
                            stl.setTitle(meta.title);
                            stl.setOriginalId(meta.originalId);
                            stl.setId(meta.id);
                            storylines.put(meta.coverTitle, stl);
                        }
                        index++;
                    }
                }
            }
        }
        return new ArrayList<Storyline>(storylines.values());
    }

    /**
     * LruCache.get calls create on a miss; a null from the database is not stored, so get returns
     * null and a later get retries the read.
     */
    private class NewsItemsCache extends LruCache<Integer, NewsItem> {
        public NewsItemsCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected NewsItem create(Integer newsItemId) {
            return databaseReader.getNewsItem(newsItemId);
        }
    }

    /**
     * Same miss handling as NewsItemsCache, but for the lighter swatch form of an item.
     */
    private class NewsItemSwatchCache extends LruCache<Integer, NewsItemSwatch> {
        public NewsItemSwatchCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected NewsItemSwatch create(Integer newsItemId) {
            return databaseReader.getNewsItemSwatch(newsItemId);
        }
    }

    private class NewsItemSwatchByTypeCache extends LruCache<Integer, CopyOnWriteArrayList<NewsItemSwatch>> {
        public NewsItemSwatchByTypeCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected CopyOnWriteArrayList<NewsItemSwatch> create(Integer type) {
            CopyOnWriteArrayList<NewsItemSwatch> list;

            if ((type == NewsItemType.playlist.ordinal())
                    || (type == NewsItemType.section.ordinal())) {
                list = orderSections(type);
            } else {
                Collection<NewsItemSwatch> temp = databaseReader.getSwatchesByType(NewsItemType.valueOf(type));
                list = temp != null ? new CopyOnWriteArrayList<>(temp) : null;
            }
            return list;
        }

        /**
         * Fills one null slot per feed meta. Each meta of the requested type is placed at its
         * feedOrder slot, wrapping the cached full item in a swatch; orders at or beyond the size
         * are ignored, and a later meta with the same order overwrites the earlier one. Empty
         * slots and swatches without an originalId are then removed. With three metas and sections
         * at orders 2 and 0, [A, null, B] compacts to [A, B].
         */
        private CopyOnWriteArrayList<NewsItemSwatch> orderSections(Integer type) {

            Collection<FeedMeta> feedMetas = ModelLoader.getFeedMetas();

            CopyOnWriteArrayList<NewsItemSwatch> temp = new CopyOnWriteArrayList<NewsItemSwatch>();
            for (int i = 0; i < feedMetas.size(); i++) {
                temp.add(null); //these entries will be replaced as meta are parsed
            }

            for (FeedMeta s : feedMetas) {
                if (s.type == type && s.feedOrder < temp.size()) {
                    temp.set(s.feedOrder, new NewsItemSwatch(getNewsItemCached(s.id)));
                }
            }

            for (int i = 0; i < temp.size(); i++) {
                if ((temp.get(i) == null)
                        || (temp.get(i).originalId == null)) {
                    temp.remove(i);
                    i--;
                }
            }
            return temp;
        }
    }

    private class NewsItemSwatchByIdCache extends LruCache<Integer, CopyOnWriteArrayList<NewsItemSwatch>> {

        // When enabled, swatches with a link-out are moved after the others.
        private final boolean sortLinkOuts = NBCApplication.getInstance()
                .getAppVals().sortLinkOuts();
        /**
         * A swatch without a link-out sorts before one with a link-out, and all others compare
         * equal. Collections.sort is stable, so order within each group holds: [L1, N1, L2, N2]
         * becomes [N1, N2, L1, L2].
         */
        private final Comparator<NewsItemSwatch> linkOutSort = new Comparator<NewsItemSwatch>() {
            @Override
            public int compare(NewsItemSwatch lhs, NewsItemSwatch rhs) {
                boolean rightHasLinkOut = !TextUtils.isEmpty(rhs.getLinkOut());
                boolean leftHasLinkOut = !TextUtils.isEmpty(lhs.getLinkOut());
                if (rightHasLinkOut && !leftHasLinkOut) {
                    return -1;
                } else if (!rightHasLinkOut && leftHasLinkOut) {
                    return 1;
                }
                return 0;
            }
        };

        public NewsItemSwatchByIdCache(int maxSize) {
            super(maxSize);
        }

        /**
         * Sorts a copy, then clears and refills the given list, so the caller's object is
         * reordered in place and is the one stored.
         */
        public void putSorted(int key, CopyOnWriteArrayList<NewsItemSwatch> value) {
            if (sortLinkOuts) {
                ArrayList<NewsItemSwatch> temp = new ArrayList<>(value);
                Collections.sort(temp, linkOutSort);
                value.clear();
                value.addAll(temp);
            }
            super.put(key, value);
        }

        @Override
        protected CopyOnWriteArrayList<NewsItemSwatch> create(Integer collectionId) {
            CopyOnWriteArrayList<NewsItemSwatch> list;
            SparseBooleanArray seenIds = new SparseBooleanArray();
            Collection<NewsItemSwatch> temp = databaseReader.getNewsItemSwatchesByCollectionId(collectionId);
            ArrayList<NewsItemSwatch> result = new ArrayList<>();
            if (temp != null) {

                if (sortLinkOuts) {
                    int pivot = 0;
                    for (NewsItemSwatch swatch : temp) {

                        if (!seenIds.get(swatch.id)) {
                            seenIds.put(swatch.id, true);

                            if (!TextUtils.isEmpty(swatch.getLinkOut())) {
                                result.add(swatch);
                            } else {
                                result.add(pivot, swatch);
                                ++pivot;
                            }
                        }
                    }

                } else {
                    for (NewsItemSwatch swatch : temp) {
                        // dont include duplicates;
                        if (!seenIds.get(swatch.id)) {
                            // mark as seen
                            seenIds.put(swatch.id, true);
                            result.add(swatch);
                        }
                    }
                }
                list = new CopyOnWriteArrayList<>(result);
            } else {
                list = null;
            }
            return list;
        }
    }
}
