/*
 * Writes the app's cached news data to one SQLite database: news items as JSON rows, their
 * searchable properties, parent-child collection links, feed metadata, favourites and history. The
 * database is either the application-wide one or one passed in, as DBHelper does during an
 * upgrade. Each synchronized method locks this instance, so writes through one writer run one at a
 * time, but separate writers do not lock each other. Most writes catch and drop their own
 * exceptions, so a failed write shows at most as a stack trace. The transaction helpers at the end
 * let callers group writes themselves.
 */
package com.brarelia.newsappcommon.sql;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.data.FeedMeta;
import com.brarelia.newsappcommon.model.data.HistoryItem;
import com.brarelia.newsappcommon.model.data.ImageNewsItem;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemType;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseWriter {

    private final SQLiteDatabase database;
    /**
     * Milliseconds to sleep after yielding a contended transaction in yieldIfContended.
     */
    private static final int CONTENTION_YIELD_DELAY = 500;

    public DatabaseWriter() {
        this.database = NBCApplication.getInstance().getNewsItemsDatabase();
    }

    public DatabaseWriter(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public synchronized void purgeCollection(int parent_id) {

        try {
            // Deletes the parent item and every item listed as its child. For parent 7 with
            // children 11 and 12, the inner select gives 11 and 12, and the outer select keeps
            // those same ids, so NewsItems rows 7, 11 and 12 are deleted. Their NewsItemProperties
            // rows cascade while foreign keys are on, but the Collections rows stay.
            database.execSQL("delete from NewsItems where entityId=?"
                            + " OR entityId IN (select childId as entityId from collections where childid IN (select childId from collections where entityId=?))",
                    new Integer[]{parent_id, parent_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteFavourites() {
        try {

            // Clears every row, and any failure is dropped without a trace.
            database.delete("Favourites", null, null);
        } catch (Exception e) {
        }
    }

    public synchronized void deleteHistory() {
        try {
            database.delete("History", null, null);
        } catch (Exception e) {
        }
    }

    public synchronized void deleteNewsItem(int entityId) {
        try {
            // With foreign keys on, the item's NewsItemProperties row is removed along with it.
            database.delete("NewsItems", "EntityId=?", new String[]{String.valueOf(entityId)});

        } catch (Exception e) {
        }
    }

    public synchronized void deleteCollectionsNewsItem(int id, int childId) {

        try {
            database.delete("Collections", "EntityId=? and ChildId=?", new String[]{String.valueOf(id), String.valueOf(childId)});

        } catch (Exception e) {
        }
    }

    public synchronized void deleteNestedNewsItemsTable() {
        try {
            database.execSQL("DROP TABLE IF EXISTS NestedNewsItems;");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts the row keyed by EntityId, and a replace swaps the whole row. The NewsItems row with
     * the same id must already exist, because the foreign key rejects the insert otherwise and the
     * failure is swallowed.
     */
    public synchronized void putProperties(NewsItem newsitem,String originalId) {

        try {
            ContentValues cv = new ContentValues();
            cv.put("EntityId", newsitem.getId());

            String tags = newsitem.getTagsAndSectionsString();

            cv.put("Tags", tags);
            cv.put("Title", newsitem.getTitle());
            cv.put("OriginalId", newsitem.getOriginalId());
            // Stored as the enum ordinal, so reordering NewsItemType changes how existing rows
            // read.
            cv.put("Type", newsitem.getType().ordinal());
            cv.put("Published", newsitem.getPublished());
            cv.put("Checksum", newsitem.getChecksum().getValue());
            ImageNewsItem item=newsitem.getMainArt();
            String url=null;
            if(item!=null)
                url=item.getUrl();
            // Missing art is stored as id 0 with a null URL.
            cv.put("MainArtId", item==null?0 : item.getId());
            cv.put("MainArtUrl", url);

            item=newsitem.getCoverArt();
            url=null;
            if(item!=null)
                url=item.getUrl();
            cv.put("CoverArtId", item==null?0 : item.getId());
            cv.put("CoverArtUrl", url);

            database.insertWithOnConflict("NewsItemProperties", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
        }
    }

    public synchronized void replaceMainArtIds(int entityId, int mainArtId, String url) {
        try {
            ContentValues cv = new ContentValues();

            cv.put("MainArtId", mainArtId);
            cv.put("MainArtUrl", url);

            database.update("NewsItemProperties", cv, "EntityId=?", new String[]{String.valueOf(entityId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void putNewsItem(NewsItem newsitem) {

        try {

            ContentValues cv = new ContentValues();
            cv.put("EntityId", newsitem.getId());
            cv.put("Type", newsitem.getType().ordinal());
            // Whole days since the epoch in UTC, by integer division: 1,700,000,000,000 ms /
            // 86,400,000 gives 19675.
            long timeInDays = (new Date().getTime() / (long) (24 * 60 * 60 * 1000));
            cv.put("Updated", timeInDays);
            String newsJson = newsitem.toJsonString();
            cv.put("json", newsJson);


            // Replace keeps one row per EntityId, so storing an item again overwrites its JSON,
            // type and day stamp.
            database.insertWithOnConflict("NewsItems", null, cv, SQLiteDatabase.CONFLICT_REPLACE);


        } catch (Exception e) {
        }
    }
    private synchronized ContentValues createContentValues(FeedMeta meta, boolean hasGroupColumn) {
        ContentValues cv;

        cv = new ContentValues();
        cv.put("Id", meta.id);
        cv.put("Url", meta.url);
        cv.put("Name", meta.title);
        cv.put("coverTitle", meta.coverTitle);
        cv.put("Etag", meta.etag);
        cv.put("Type", meta.type);
        cv.put("Priority",meta.priority);
        cv.put("feedOrder", meta.feedOrder);
        cv.put("OriginalId", meta.originalId);
        cv.put("adCategory", meta.adCategory);
        cv.put("playlistType", meta.playlistType);
        // Null when the feed has no ad info.
        cv.put("AdUnitId", meta.getAdInfo()!=null? meta.getAdInfo().getAdUnitId() : null);

        // FeedGroup is written only when the table has that column, because putting an unknown
        // column makes the insert or update fail.
        if(hasGroupColumn){
            cv.put("FeedGroup", meta.group);
        }

        return cv;
    }

    private synchronized boolean feedsMetaTableHasGroup(){
        boolean result;
        Cursor query=null;
        try{

            // LIMIT 0 returns no rows but still exposes the column names. A failed query is
            // treated as the column being absent.
            query=database.rawQuery("SELECT * FROM FeedsMeta LIMIT 0",null);
            int columnIndex=query.getColumnIndex("FeedGroup");
            result=columnIndex!=-1;

        }
        catch (Exception e){
            e.printStackTrace();
            result=false;
        }
        finally {
            if(query!=null)
                query.close();
        }
        return result;
    }
    public synchronized void replaceFeedMetas(Collection<FeedMeta> feeds) {

        // Checked once per call, before the transaction begins.
        boolean hasGroupColumn=feedsMetaTableHasGroup();

        try {
            database.beginTransaction();

            // Every existing feed row is removed and the given ones inserted in one transaction,
            // so an empty collection leaves the table empty. If any step throws, the success mark
            // is never set and the finally block rolls back, keeping the old rows.
            database.delete("FeedsMeta", null, null);
            for (FeedMeta meta : feeds) {

                ContentValues cv = createContentValues(meta,hasGroupColumn);

                database.insertWithOnConflict("FeedsMeta", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
                endTransactionIfOpen();
        }
    }

    public synchronized void updateFeedMeta(FeedMeta meta) {

        boolean hasGroupColumn=feedsMetaTableHasGroup();

        try {
            database.beginTransaction();

            ContentValues cv = createContentValues(meta,hasGroupColumn);

            // Changes only the row with the feed's Id; if no such row exists, nothing is written.
            database.update("FeedsMeta", cv, "Id=?", new String[]{String.valueOf(meta.id)});

            database.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            endTransactionIfOpen();
        }
    }

    public synchronized void putFavorites(Enumeration<NewsItem> favorites) {
        ContentValues cv;
        // Each favourite is written on its own without a transaction, so one failing entry is
        // skipped and the rest still go in.
        while (favorites.hasMoreElements()) {
            try {
                NewsItem favorite = favorites.nextElement();
                cv = new ContentValues();
                cv.put("EntityId", favorite.getId());
                cv.put("OriginalId", favorite.getOriginalId());
                database.insertWithOnConflict("Favourites", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void putHistory(CopyOnWriteArrayList<HistoryItem> items) {
        ContentValues cv;
        // Iterates a snapshot of the list, so items added or removed in the meantime do not
        // disturb the loop.
        for (HistoryItem historyItem : items) {
            try {
                cv = new ContentValues();
                cv.put("EntityId", historyItem.data.id);
                cv.put("OriginalId", historyItem.data.originalId);
                cv.put("ObservedState", historyItem.observedState.getState());
                database.insertWithOnConflict("History", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void putCollectionChild(int parentId, int childId, NewsItemType type, int orderInFeed) {

        try {
            ContentValues cv = new ContentValues();
            cv.put("EntityId", parentId);
            long timeInDays = (new Date().getTime() / (long) (24 * 60 * 60 * 1000));
            cv.put("Updated", timeInDays);
            cv.put("CollectionType", type.ordinal());
            cv.put("ChildId", childId);
            cv.put("OrderInFeed", orderInFeed);



            // The key is (EntityId, ChildId), so adding the same child to the same parent again
            // replaces its order and day stamp instead of adding a second link.
            database.insertWithOnConflict("Collections", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
        }
    }

    public void yieldIfContended() {

        // Acts only inside a transaction. When another thread is waiting, yieldIfContendedSafely
        // commits the work so far, lets that thread use the database, waits this delay and begins
        // a new transaction.
        if(getDatabase().inTransaction()) {
            getDatabase().yieldIfContendedSafely(CONTENTION_YIELD_DELAY);
        }
    }

    @SuppressLint("NewApi")
    public void beginTransaction() {
        // The non-exclusive form starts an IMMEDIATE transaction that lets other connections keep
        // reading. Older platforms fall back to an exclusive transaction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getDatabase().beginTransactionNonExclusive();
        } else {
            getDatabase().beginTransaction();
        }
    }

    public void endTransactionIfOpen() {
        // endTransaction throws on a closed database or when no transaction is open, so both are
        // checked first. Ending without setTransactionSuccessful rolls the work back.
        if(getDatabase().isOpen()) {
            if (getDatabase().inTransaction()) {
                getDatabase().endTransaction();
            }
        }
    }
}
