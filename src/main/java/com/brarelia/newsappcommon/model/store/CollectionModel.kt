/*
 * Keeps an ordered link table in SQLite between parent models and item models, with one row per
 * item position in a collection. Every public method runs its body through withEnsuredTable from
 * the base Table. ensureTable creates the item and parent tables first, drops the old table once,
 * then creates this table and an index on each column. storeItems writes rows with zero-padded
 * positions. query joins the item table on the link field, orders by those positions and loads
 * each model by id through itemModel.
 */
package com.brarelia.newsappcommon.model.store

import android.content.ContentValues
import android.database.DatabaseUtils
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.sql.IterableCursor

class CollectionModel<P : SqlModelStore.StorableModel, I : SqlModelStore.StorableModel>(private val sqlModelStore: SqlModelStore,
                                                                                        tableName: String,
                                                                                        private val itemModel: Model<I>,
                                                                                        private val parentModel: Model<P>,
                                                                                        private val parentField: String,
                                                                                        val itemField: String,
                                                                                        private val linkField: String,
                                                                                        private val orderField: String)
    : SqlModelStore.Table(tableName) {
    /*
    Items of a collection are looked up by joining the item table against this table.
    Each column of this table gets its own index.
    */
    override fun ensureTable() {
        // The item and parent tables are ensured first because query joins the item table and
        // cleanupOrphans reads the parent table.
        itemModel.ensureTableOnce()
        parentModel.ensureTableOnce()
        // This must run before CREATE TABLE IF NOT EXISTS, otherwise an existing table with the
        // old constraint would be kept as it is.
        dropUniqueTable()
        val query = """CREATE TABLE IF NOT EXISTS $tableName (
            ${SqlModelStore.JSON_COLUMN_NAME} TEXT,
            `$itemField` TEXT,
            `$parentField` TEXT,
            `$orderField` TEXT
        )"""
        NBCLog.i("CollectionModel", "Creating table: $query")
        sqlModelStore.database.execSQL(query)
        //index each column
        listOf(itemField, parentField, orderField).forEach {
            sqlModelStore.database.execSQL("CREATE INDEX IF NOT EXISTS idx_${tableName}_${it} ON $tableName(`$it`)")
        }
    }
    //Drops the table once (tracked in shared preferences) so it is recreated without the old UNIQUE constraint.
    private fun dropUniqueTable(){
        val sharedPrefs = D.I().sharedPreferences
        val collectionSQLPrefKey = "hasUniqueCollectionCols"
        // The flag defaults to true, so the drop happens on the first run and not after the flag
        // is set to false. The key is the same for every table name, so once one instance sets it,
        // no other instance drops its table.
        if(sharedPrefs.getBoolean(collectionSQLPrefKey, true)){
            NBCLog.i("CollectionModel", "Drop table $tableName that had UNIQUE constraint")
            sqlModelStore.database.execSQL("DROP TABLE IF EXISTS $tableName")
            sharedPrefs.edit().putBoolean(collectionSQLPrefKey, false).apply()
        }
    }

    /**
     * Returns the items of one collection in stored order. where and whereArgs filter further, and
     * a null whereArgs becomes an empty list.
     */
    fun query(collectionId: String, where: String? = null, whereArgs: List<Any>? = listOf(), limit: String? = null) = withEnsuredTable {
        val escapedParentId = DatabaseUtils.sqlEscapeString(collectionId)
        val itemTable = itemModel.tableName
        // The parent id is inlined as an escaped SQL literal in the join condition, so whereArgs
        // bind only the placeholders in where.
        val jointTable = "$itemTable join $tableName ON $tableName.`$itemField` = $itemTable.`$linkField` AND $tableName.`$parentField` = $escapedParentId"
        // Each returned id is loaded through itemModel.getById and cast unchecked to I.
        sqlModelStore.queryForModelIds(itemTable, jointTable, where, whereArgs ?: listOf(), "$tableName.`$orderField`", limit).map {
            itemModel.getById(it) as I
        }
    }

    fun containingItem(itemId: String) = withEnsuredTable {
        // Lists the id of each collection holding the item, one per row, so an item stored twice
        // in a collection appears twice.
        sqlModelStore.database.query(tableName, arrayOf("`$parentField`"), "`$itemField`=?", arrayOf(itemId), null, null, "`$orderField`").use {
            IterableCursor(it).map { it.getString(0) }
        }
    }

    fun positionOfItem(itemId: String, collectionId: String) = withEnsuredTable {
        sqlModelStore.database.query(tableName, arrayOf("`$itemField`"), "`$parentField`=?", arrayOf(collectionId), null, null, "`$orderField`").use {
            // Scans the collection's rows in order and returns the zero-based index of the first
            // matching row, or -1 if the item is absent.
            IterableCursor(it).indexOfFirst { it.getString(0) == itemId }
        }
    }

    fun countItemsInCollection(collectionId: String) = withEnsuredTable {
        sqlModelStore.database.query(tableName, arrayOf("count(*)"), "`$parentField`=?", arrayOf(collectionId), null, null, null).use {
            // count(*) yields one row, so the -1 fallback applies only if the cursor comes back
            // empty.
            IterableCursor(it).firstOrNull()?.getInt(0) ?: -1
        }
    }

    fun storeItems(items: List<I>, collectionId: String) = withEnsuredTable {
        // Existing rows are not removed here, so storing into a collection that already has rows
        // adds a second set whose positions restart at 0. Index 7 becomes 0000000007, which sorts
        // before index 10 as 0000000010.
        val insertValues = items.mapIndexed { index, model ->
            ContentValues().apply {
                put("`${itemField}`", model.id)
                put("`${parentField}`", collectionId)
                // Each row gets its list position, zero-padded so the text column sorts in list
                // order.
                put("`${orderField}`", index.toString().padStart(10, '0'))
            }
        }
        // The rows leave the json column unset and carry only the item, parent and order values.
        sqlModelStore.bulkInsert(tableName, insertValues)
    }

    fun delete(collectionId: String) = withEnsuredTable {
        // Removes only this collection's link rows. The item rows themselves stay.
        sqlModelStore.database.delete(tableName, "`${parentField}`=?", arrayOf(collectionId))
    }

    fun clear() = withEnsuredTable {
        // Deletes the link rows of every collection.
        sqlModelStore.database.delete(tableName, null, null)
    }

    /**
     * Deletes link rows whose parent id matches the link field of no parent row, and returns the
     * change count from execSQLWithChangeCount.
     */
    fun cleanupOrphans() = withEnsuredTable {
        sqlModelStore.execSQLWithChangeCount("""
                DELETE FROM $tableName WHERE `$parentField` NOT IN
                        (SELECT `$linkField` FROM ${parentModel.tableName})
                """)
    }
}
