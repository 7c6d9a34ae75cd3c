/*
 * Creates and migrates the SQLite schema for cached news items, their indexed properties,
 * collection links, feed metadata, favourites and history. The platform helper calls onCreate for
 * a new database, onUpgrade when the version rises and onOpen on every open. Both resetDB and the
 * one supported upgrade path end by feeding back into onCreate or DatabaseWriter. The upgrade to
 * version 18 copies nested art data into the properties table and then drops the nested table.
 */
package com.brarelia.newsappcommon.sql;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brarelia.newsappcommon.model.data.NestedNewsItem;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Counts failed onCreate attempts over the whole life of this helper instance. It is never
     * reset, so retries used up once are not available to a later resetDB.
     */
    private int retries=0;

    public DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite keeps foreign keys off unless each connection turns them on. Without this,
        // deleting a NewsItems row would leave its NewsItemProperties row behind instead of
        // cascading.
        if (!db.isReadOnly())
            db.execSQL("PRAGMA foreign_keys=ON;");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        boolean ended = false;
        db.beginTransaction();
        try {
            // All six tables are created in one transaction, so a failure part way leaves none of
            // them. Favourites and History use IF NOT EXISTS because resetDB does not drop them;
            // the other four would fail here if they still existed.
            db.execSQL("CREATE TABLE NewsItems (EntityId INTEGER PRIMARY KEY NOT NULL, Type INTEGER NOT NULL, Updated INTEGER NOT NULL, json TEXT);");
            db.execSQL("CREATE TABLE NewsItemProperties (EntityId INTEGER PRIMARY KEY NOT NULL, OriginalId TEXT, Type INTEGER NOT NULL, Title TEXT, Tags TEXT, Published INTEGER, Checksum INTEGER, MainArtId INTEGER,  MainArtUrl TEXT,  CoverArtId INTEGER,  CoverArtUrl TEXT,  FOREIGN KEY (EntityId) REFERENCES NewsItems (EntityId) ON DELETE CASCADE);");
            db.execSQL("CREATE TABLE Collections (EntityId INTEGER NOT NULL, CollectionType INTEGER NOT NULL, ChildId INTEGER NOT NULL, OrderInFeed INTEGER NOT NULL, Updated INTEGER NOT NULL, PRIMARY KEY (EntityId, ChildId));");
            db.execSQL("CREATE TABLE FeedsMeta (Id INTEGER PRIMARY KEY NOT NULL, Name TEXT, coverTitle TEXT, Url TEXT, Type INTEGER, Etag TEXT, adCategory TEXT, feedOrder INTEGER, playlistType TEXT, OriginalId TEXT, FeedGroup TEXT, Priority INTEGER, AdUnitId TEXT, Updated INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS Favourites (EntityId INTEGER PRIMARY KEY NOT NULL, OriginalId TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS History (EntityId INTEGER PRIMARY KEY NOT NULL, ObservedState INTEGER NOT NULL, OriginalId TEXT);");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Each failed attempt rolls back, ends the transaction and recurses, so onCreate runs
            // at most six times in total; after that the failure is thrown.
            if (retries < 5) {
                retries++;
                if (db.inTransaction()) {
                    db.endTransaction();
                    ended = true;
                }
                onCreate(db);
            } else {
                throw new RuntimeException(e);
            }

        } finally {
            // After a recursive retry this attempt's transaction is already closed, so it is
            // ended only when this attempt has not ended it yet.
            if (!ended && db.inTransaction()) {
                db.endTransaction();
            }
        }


    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a target of version 18 has a migration; any other higher target drops and rebuilds
        // the content tables through resetDB. Each step checks oldVersion, so from 14 every step
        // runs and from 17 only the AdUnitId column is added.
        if(newVersion>oldVersion) {
            switch (newVersion) {
                case 18:
                    if (oldVersion < 15) {
                        //Checksum
                        db.execSQL("ALTER TABLE NewsItemProperties ADD COLUMN Checksum INTEGER DEFAULT 0");
                    }
                    if (oldVersion < 16) {
                        //Priority
                        db.execSQL("ALTER TABLE FeedsMeta ADD COLUMN Priority INTEGER DEFAULT 0");
                    }
                    if (oldVersion < 17) {
                        //MainArt,CoverArt
                        db.execSQL("ALTER TABLE NewsItemProperties ADD COLUMN MainArtId INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE NewsItemProperties ADD COLUMN MainArtUrl TEXT");
                        db.execSQL("ALTER TABLE NewsItemProperties ADD COLUMN CoverArtId INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE NewsItemProperties ADD COLUMN CoverArtUrl TEXT");
                        // Runs after the four art columns exist, because it writes into MainArtId
                        // and MainArtUrl.
                        copyNestedTableData(db);
                    }
                    // Has no version check, so every old version below 18 gains this column.
                    db.execSQL("ALTER TABLE FeedsMeta ADD COLUMN AdUnitId TEXT DEFAULT 0");
                    break;
                default:
                    resetDB(db);
                    break;
            }
        }
    }

    /**
     * Drops the four content tables in one transaction and then recreates them. Favourites and
     * History are not dropped, so they keep their rows through the rebuild.
     */
    public void resetDB(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS NewsItems;");
            db.execSQL("DROP TABLE IF EXISTS NewsItemProperties;");
            db.execSQL("DROP TABLE IF EXISTS Collections;");
            db.execSQL("DROP TABLE IF EXISTS FeedsMeta;");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onCreate(db);
    }

    @SuppressLint("NewApi")
    private void copyNestedTableData(SQLiteDatabase db) {
        DatabaseWriter dbWriter = new DatabaseWriter(db);
        DatabaseReader dbReader = new DatabaseReader(db);

        //Copy data to NewsItemProperties
        long start = System.currentTimeMillis();

        ArrayList<NestedNewsItem> maiNestedNewsItems=dbReader.getMainArtNestedNewsItems();

        try {
            // This is begun directly on the database, not through DatabaseWriter.beginTransaction.
            // SQLiteOpenHelper already runs onUpgrade inside its own transaction, so this one
            // nests within it.
            dbWriter.getDatabase().beginTransaction();
            for (NestedNewsItem nm : maiNestedNewsItems) {
                // Sets each parent's main art to its nested child's id and URL. The old table is
                // dropped only after every update and in the same transaction, so a failure keeps
                // both the old table and the old properties.
                dbWriter.replaceMainArtIds(nm.id, nm.childId, nm.childUrl);

            }
            dbWriter.deleteNestedNewsItemsTable();

            dbWriter.getDatabase().setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
            // Rethrown so that the upgrade fails as a whole. The finally block ends the
            // transaction without the success mark, which rolls it back.
            throw new RuntimeException(e);
        }
        finally {
            dbWriter.endTransactionIfOpen();
        }

        long end = System.currentTimeMillis();
        Log.i("COMMON", (end - start) + " mS, to copy and delete nested table");
    }
}
