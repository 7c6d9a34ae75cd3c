/*
 * On corruption, clears stored etags and reports a nonfatal error, then hands off to the platform
 * default handler, which deletes the file. Clearing first means no stored etag outlives the data
 * deleted with the file.
 */
package com.brarelia.newsappcommon.model.store

import android.database.DatabaseErrorHandler
import android.database.DefaultDatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import com.brarelia.newsappcommon.injection.D

class NBCDatabaseErrorHandler : DatabaseErrorHandler {
    private val defaultHandler = DefaultDatabaseErrorHandler()
    override fun onCorruption(dbObj: SQLiteDatabase) {
        D.I().etagStore.clearEtags()
        D.I().crashManager.reportNonfatal(RuntimeException("Recovering from corrupt database"), "DatabaseErrorHandler:onCorrupt")
        //the default handler will delete the dbObj file
        defaultHandler.onCorruption(dbObj)
    }
}
