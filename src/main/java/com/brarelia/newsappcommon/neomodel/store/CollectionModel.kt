package com.brarelia.newsappcommon.neomodel.store

import android.content.ContentValues
import android.database.DatabaseUtils
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.sql.IterableCursor

/**
 * Resembles a many:many from a "link field" on all instances of [Model].
 */
class CollectionModel<out P : SqlModelStore.StorableModel, I : SqlModelStore.StorableModel>(
    private val sqlModelStore: SqlModelStore,
    tableName: String,
    private val itemModel: Model<I>,
    private val parentModel: Model<P>,
    private val parentField: String,
    val itemField: String,
    private val linkField: String,
    private val orderField: String
) : SqlModelStore.Table(tableName) {
    /**
     * Both backing tables are made first because the join in query and the subselect in
     * cleanupOrphans read from them.
     */
    override fun ensureTable() = with(sqlModelStore) {
        itemModel.ensureTableOnce()
        parentModel.ensureTableOnce()
        val sql = """CREATE TABLE IF NOT EXISTS $tableName (
            ${SqlModelStore.JSON_COLUMN_NAME} TEXT,
            `$itemField` TEXT,
            `$parentField` TEXT,
            `$orderField` TEXT,
            UNIQUE (`$parentField`, `$itemField`) ON CONFLICT REPLACE
        )"""
        NBCLog.i("CollectionModel", "Creating table: $sql")
        database.execSQL(sql)

        // One index per column covers lookups by item, by parent, and the ordering.
        for (column in arrayOf(itemField, parentField, orderField)) {
            database.execSQL("CREATE INDEX IF NOT EXISTS idx_${tableName}_$column ON $tableName(`$column`)")
        }

        // Returns Unit so the with block matches ensureTable's type instead of the last execSQL
        // result.
        Unit
    }

    // Querying

    /** Returns the list of items in [collectionId] */
    fun query(collectionId: String,
              where: String? = null,
              whereArgs: List<Any> = emptyList(),
              limit: String? = null) = withEnsuredTable {
        // The id is escaped and inlined into the join clause because it sits in the ON condition,
        // not in the where arguments.
        val escapedId = DatabaseUtils.sqlEscapeString(collectionId)
        val itemTable = itemModel.tableName

        val jointable = "$itemTable join $tableName ON $tableName.`$itemField` = $itemTable.`$linkField` " +
            "AND $tableName.`$parentField` = $escapedId"
        sqlModelStore.queryForModelIds(itemTable, jointable, where, whereArgs,
            "$tableName.`$orderField`", limit).map { itemModel.getById(it) as I }
    }

    /** Given an [itemId], returns the list of collectionIds that contain it */
    fun containingItem(itemId: String) = withEnsuredTable {
        sqlModelStore.database.query(tableName,
            arrayOf("`$parentField`"),
            "`$itemField`=?", arrayOf(itemId), null, null, "`$orderField`").use {
            IterableCursor(it).map { cursor -> cursor.getString(0) }
        }
    }

    /** Given an item id and a collection id, compute and return the position of the item in the collection */
    fun positionOfItem(itemId: String, collectionId: String) = withEnsuredTable {
        sqlModelStore.database.query(tableName,
                        arrayOf("`$itemField`"),
                        "`$parentField`=?", arrayOf(collectionId), null, null, "`$orderField`").use {
            // Gives -1 when the item is not in the collection; the position is zero-based in
            // order-field order.
            IterableCursor(it).indexOfFirst { it.getString(0) == itemId }
        }
    }

    /** Returns the number of items in [collectionId] */
    fun countItemsInCollection(collectionId: String) = withEnsuredTable {
        sqlModelStore.database.query(tableName, arrayOf("count(*)"),
            "`$parentField`=?", arrayOf(collectionId), null, null, null)
            .use {
                // Returns -1 only when the cursor has no row; a collection with no items yields 0.
                IterableCursor(it).firstOrNull()?.getInt(0) ?: -1
            }
    }

    // Modification

    /** Stores [items] at [collectionId] */
    fun storeItems(items: List<I>, collectionId: String) = withEnsuredTable {
        val records = items.mapIndexed { index, model ->
            ContentValues().apply {
                put("`$itemField`", model.id)
                put("`$parentField`", collectionId)
                // Each row gets its list position, zero-padded so the text column sorts in list
                // order for the order-by in query, containingItem and positionOfItem.
                put("`$orderField`", index.toString().padStart(10, '0'))
            }
        }
        sqlModelStore.bulkInsert(tableName, records)
    }

    /** Deletes all items from [collectionId] */
    fun delete(collectionId: String) = withEnsuredTable {
        sqlModelStore.database.delete(tableName, "`$parentField`=?", arrayOf(collectionId))
    }

    /** Deletes all items from every collection */
    fun clear() = withEnsuredTable {
        sqlModelStore.database.delete(tableName, null, null)
    }

    /** Deletes all collectionItems for which a collectionId refers to no valid parent item
     * Returns the number of items deleted */
    fun cleanupOrphans() = withEnsuredTable {
        // Removes link rows whose parent id no longer matches any parent row's link field.
        sqlModelStore.execSQLWithChangeCount(
            """
                DELETE FROM $tableName WHERE `$parentField` NOT IN
                        (SELECT `$linkField` FROM ${parentModel.tableName})
                """)
    }
}
