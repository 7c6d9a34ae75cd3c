/*
 * Opens the app's SQLite database at schema version 11 and migrates older files by dropping or
 * renaming tables. Tables are created elsewhere, so onCreate does nothing. Each upgrade step is
 * keyed only on oldVersion, so a file several versions behind runs every step below it in order.
 */
package com.brarelia.newsappcommon.model.store

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.CrashManager

/**
 * Corruption is routed to NBCDatabaseErrorHandler, and raising the version number 11 is what
 * triggers onUpgrade for existing files.
 */
class NBCSQLiteOpenHelper(context : Context,
                          private val crashManager: CrashManager,
                          dbName: String = "NeoModel.db")
    : SQLiteOpenHelper(context, dbName, null, 11, NBCDatabaseErrorHandler()) {
    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if(oldVersion<2){
            db.execSQL("DROP TABLE IF EXISTS Feed;")
        }
        if(oldVersion<3) {
            //drop the old-schema tables
            db.execSQL("DROP TABLE IF EXISTS Feed;")
            db.execSQL("DROP TABLE IF EXISTS NewsItem;")
            db.execSQL("DROP TABLE IF EXISTS NewsItemContent;")
            db.execSQL("DROP TABLE IF EXISTS PlaylistItem;")
            db.execSQL("DROP TABLE IF EXISTS MedialistItem;")
            db.execSQL("DROP TABLE IF EXISTS NotificationItem;")
            //keep history and saved items by renaming their tables for a later data migration
            try{
                // Both renames share one try, so if HistoryItem is missing the SavedItem rename is
                // skipped and only reported.
                db.execSQL("ALTER TABLE HistoryItem RENAME TO HistoryItem_migrateData")
                db.execSQL("ALTER TABLE SavedItem RENAME TO SavedItem_migrateData")
            } catch (exception: Exception){
                crashManager.reportNonfatal(exception, "NBCSQLiteOpenHelper:onUpgrade")
            }
        }
        if(oldVersion<11) {
            db.execSQL("DROP TABLE IF EXISTS MedialistItem;")
            // Etags are cleared together with this drop so that none refers to the removed rows.
            D.I().etagStore.clearEtags()
        }
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        //drop the feed table when downgrading below version 2
        if (newVersion<2){
            db.execSQL("DROP TABLE IF EXISTS Feed;")
        }
    }

}
