/*
 * Base for the Room database of offline playback data, whose companion holds the schema
 * migrations. UPGRADE_1_2 adds and back-fills a timestamp column on the offline table, creates the
 * states table and deletes a separate database file. UPGRADE_2_3 adds a nullable metadata column.
 * The two downgrades change nothing. Column checks go through hasColumns, which probes with a
 * query instead of reading the schema.
 */
package com.sky.core.player.sdk.db

import android.database.sqlite.SQLiteException
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

abstract class AbstractOfflineInfoDatabase : RoomDatabase(), OfflineInfoDatabase {
    companion object {
        val UPGRADE_1_2 = object : MigrationWithContext(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The check lets the step run on a table that already has the column, where a
                // second ALTER would fail with a duplicate-column error.
                if (!db.hasColumns("offline", arrayOf("timestamp"))) {
                    db.execSQL("alter table offline add column timestamp INTEGER NOT NULL DEFAULT 0;")
                }
                // Every existing row gets this migration's wall-clock time, replacing the default
                // 0 the new column starts with.
                db.execSQL("update offline set timestamp  = " + System.currentTimeMillis() + ";")

                db.execSQL(
                    "create table states (" +
                            "  _id TEXT NOT NULL PRIMARY KEY, " +
                            "  contentId TEXT NOT NULL, " +
                            "  transactionId TEXT NOT NULL, " +
                            "  assetId TEXT NOT NULL, " +
                            "  url TEXT NOT NULL, " +
                            "  state TEXT NOT NULL, " +
                            "  ovp_state TEXT NOT NULL " +
                            ")"
                )

                dropPendingDeletionDownloads()
            }

            private fun dropPendingDeletionDownloads() {
                // context comes from the MigrationWithContext base; a missing file is skipped, not
                // treated as an error.
                context.getDatabasePath("pendingDeletionDownloads.db")?.takeIf { it.exists() }?.delete();
            }
        }

        @Suppress("unused")
        val DOWNGRADE_2_1 = object : MigrationWithContext(2, 1) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // do nothing
            }

        }

        val UPGRADE_2_3 = object : MigrationWithContext(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                if (!db.hasColumns("offline", arrayOf("metadata"))) {
                    db.execSQL("alter table offline add column metadata TEXT DEFAULT NULL;")
                }
            }
        }

        @Suppress("unused")
        val DOWNGRADE_3_2 = object : MigrationWithContext(3, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // do nothing
            }
        }

        /**
         * Any SQLiteException, such as a missing column or table, yields false; for example,
         * "metadata" becomes "select metadata from offline".
         */
        private fun SupportSQLiteDatabase.hasColumns(
            tableName: String,
            columnNames: Array<String>
        ): Boolean {
            val columnList = columnNames.joinToString()
            return try {
                query("select $columnList from $tableName").use { cursor -> cursor.moveToFirst() }
                true
            } catch (e: SQLiteException) {
                false
            }
        }
    }
}
