/*
 * Handles SQLite corruption by clearing stored etags and reporting a nonfatal error before handing
 * the database to Android's default handler.
 */
package com.brarelia.newsappcommon.neomodel.store

import android.database.DatabaseErrorHandler
import android.database.DefaultDatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import com.brarelia.newsappcommon.injection.D

class NBCDatabaseErrorHandler: DatabaseErrorHandler {

    private val defaultHandler = DefaultDatabaseErrorHandler()

    override fun onCorruption(dbObj: SQLiteDatabase) {
        D.I().etagStore.clearEtags()
        D.I().crashManager.reportNonfatal(
                RuntimeException("Recovering from corrupt database"),
                "DatabaseErrorHandler:onCorrupt")
        // The default handler deletes the corrupt database file, so it runs last.
        defaultHandler.onCorruption(dbObj)
    }
}
