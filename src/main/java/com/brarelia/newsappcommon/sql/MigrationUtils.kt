/*
 * Copies favourite and history rows from an older SQLite database file into the model store, then
 * deletes that file. migrate runs this on an IO thread. It opens the old database and migrates
 * favourites before history, each through a Model over the shared SqlModelStore. It logs success,
 * failure and completion. A missing table yields an empty cursor, so the other table still
 * migrates.
 */
package com.brarelia.newsappcommon.sql

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException

import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.HistoryItem
import com.brarelia.newsappcommon.model.storables.SavedItem
import com.brarelia.newsappcommon.model.store.Model
import com.brarelia.newsappcommon.model.store.SqlModelStore

import java.util.Date

import rx.Observable
import rx.schedulers.Schedulers

class MigrationUtils(private val modelStore: SqlModelStore) {
    private fun queryIfTable(database: SQLiteDatabase, table: String, columns: Array<String>): Cursor {
        try {
            return database.query(table, columns, null, null, null, null, null, null)
        } catch(ex: SQLiteException) {
            // Only a "no such table" error is swallowed; any other SQLiteException propagates and
            // reaches the error callback. The empty MatrixCursor keeps the requested column
            // layout.
            if (!ex.message!!.contains("no such table"))
                throw ex
            NBCLog.i("Migration", "Not migrating missing table " + ex.message)
            return MatrixCursor(columns, 0)
        }

    }
    private fun migrateFavorites(savedItemModel: Model<SavedItem>, legacyDatabase: SQLiteDatabase) : List<Long> {
        val cursor = queryIfTable(legacyDatabase, "Favourites", arrayOf("EntityId", "OriginalId"))
        return cursor.use {
            val iterableCursor = IterableCursor(cursor)
            NBCLog.d("DBHelper", "Migrate " + iterableCursor.count + " external notifications")
            // Rows are read inside the lambda because the iterator hands back the same moving
            // cursor; column 1 is OriginalId, and the saved time is the moment of migration.
            val savedItems = iterableCursor.map { SavedItem(it.getString(1), Date()) }
            savedItemModel.store(savedItems)
        }
    }

    private fun migrateHistory(historyItemModel: Model<HistoryItem>, legacyDatabase: SQLiteDatabase) : List<Long> {
        val cursor = queryIfTable(legacyDatabase, "History", arrayOf("EntityId", "ObservedState", "OriginalId"))
        return cursor.use {
            val iterableCursor = IterableCursor(cursor)
            NBCLog.d("DBHelper", "Migrate " + iterableCursor.count + " external notifications")
            // ObservedState is read as seconds and scaled to milliseconds, so 1500000000 becomes
            // 1500000000000; the Long multiplier keeps the product from overflowing Int.
            val savedItems = iterableCursor.map { HistoryItem(it.getString(2), Date(it.getInt(1) * 1000L)) }
            historyItemModel.store(savedItems)
        }
    }
    fun migrate(context: Context, dbName: String) {
        val observable = Observable.create<Unit> { subscriber ->
            val todayDB = context.getDatabasePath("Today.db")
            // Today.db is removed on every run, whether or not dbName exists.
            if (todayDB.exists()) {
                todayDB.delete();
            }

            val dbFile = context.getDatabasePath(dbName);
            NBCLog.d("Migration","CHECKING TO MIGRATION $dbName -- $dbFile")
            if (dbFile.exists()) {
                NBCLog.d("Migration","MIGRATING $dbName")
                val db = SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READWRITE)
                db.use {
                    val savedItemModel = Model<SavedItem>(modelStore, SavedItem::class.java)
                    migrateFavorites(savedItemModel, db)

                    val historyItemModel = Model<HistoryItem>(modelStore, HistoryItem::class.java)
                    migrateHistory(historyItemModel, db)
                }

                // Reached only after both migrations return, so an exception leaves the file in
                // place and skips onNext.
                dbFile.delete()
                subscriber.onNext(Unit)
            }
            // Completion is signalled even when no file existed, so the success log appears only
            // when a migration ran.
            subscriber.onCompleted()

        }
        observable.subscribeOn(Schedulers.io()).subscribe({
            NBCLog.d("Migration", "Successfully migrated $dbName")
        }, { error ->
            NBCLog.d("Migration", "Failed to migrate: ", error)
        }, {
            NBCLog.d("Migration", "Finished checking for migrations of $dbName")
        })

    }
}
