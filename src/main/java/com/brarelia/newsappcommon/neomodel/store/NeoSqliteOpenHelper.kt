/*
 * Opens the NeoModel database at schema version 11 with the corruption handler, creating no tables
 * itself and migrating older versions by dropping or renaming tables.
 */
package com.brarelia.newsappcommon.neomodel.store

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.CrashManager

/** Creates and manages a NeoModel database */
class NeoSqliteOpenHelper
(
    context: Context,
    private val crashManager: CrashManager,
    dbName: String = "NeoModel.db"
    ):
        SQLiteOpenHelper (context, dbName, null, 11, NBCDatabaseErrorHandler()) {


    // Left empty: tables are made by ensureTable with CREATE TABLE IF NOT EXISTS.
    override fun onCreate(db: SQLiteDatabase) {
    }

    // Blocks are cumulative: a version-1 database runs all three in order.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

        if (oldVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS Feed;")
        }
        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS Feed;")
            db.execSQL("DROP TABLE IF EXISTS NewsItem;")
            db.execSQL("DROP TABLE IF EXISTS NewsItemContent;")
            db.execSQL("DROP TABLE IF EXISTS PlaylistItem;")
            db.execSQL("DROP TABLE IF EXISTS MedialistItem;")
            db.execSQL("DROP TABLE IF EXISTS NotificationItem;")
            // A failed rename is reported, not thrown, so the upgrade continues; if the first
            // fails, the second is skipped.
            try {
                db.execSQL("ALTER TABLE HistoryItem RENAME TO HistoryItem_migrateData")
                db.execSQL("ALTER TABLE SavedItem RENAME TO SavedItem_migrateData")
            } catch (e: Exception) {
                crashManager.reportNonfatal(e, "NeoSqliteOpenHelper:onUpgrade")
            }
        }
        // Goes through the global D.I(), not the constructor's crashManager.
        if (oldVersion < 11) {
            db.execSQL("DROP TABLE IF EXISTS MedialistItem;")

            D.I().etagStore.clearEtags()
        }
    }

    // Overriding this stops SQLiteOpenHelper's default throw on downgrade.
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (newVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS Feed;")
        }
    }
}
