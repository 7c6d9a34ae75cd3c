package com.brarelia.newsappcommon.model.store

import android.content.ContentValues
import android.database.sqlite.SQLiteException
import android.util.LruCache

import com.fasterxml.jackson.databind.ObjectWriter
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.store.SqlModelStore.Companion.ID_COLUMN_NAME
import com.brarelia.newsappcommon.model.store.SqlModelStore.Companion.JSON_COLUMN_NAME
import com.brarelia.newsappcommon.model.store.SqlModelStore.StorableModel
import com.brarelia.newsappcommon.model.store.SqlModelStore.Table
import com.brarelia.newsappcommon.sql.IterableCursor
import java.io.IOException

/** Model represents SQL table storage for a specific model type. The key features here are indexed lookups.
 *
 *
 * The database is used to store the JSON, as well as indexed columns, used to lookup items from the model.
 * Here's an example
 * ```
 *     data class Car(val make: String, val model: String, val year: Int)
 *
 *     mappedModels = Model(sqlModelStore, Car::class.java, indices = mapOf(
 *         "make" to Car::make,
 *         "makeModel" to { car -> car.make + "_" + car.model }
 *     ))
 *
 *     Cars by manufacturer
 *         mappedModels.query(where="make = ?", whereArgs=listOf("FORD"))
 *
 *     Cars by model
 *         mappedModels.query(where="makeModel = ?", whereArgs=listOf("FORD_MUSTANG"))
 * ```
 */
class Model<T : StorableModel>(private val sqlModelStore: SqlModelStore, private val itemClass: Class<T>, /** Number of items kept in an in-memory cache; 0 disables it. */
                               private val cacheSize: Int = 0, private val indices: Map<String, (T) -> Any?> = emptyMap()) : Table(itemClass.simpleName) {

    companion object {
        /** Columns and selection used to load a single item by its id. */
        private val itemQueryColumns = arrayOf(JSON_COLUMN_NAME)
        private var itemQueryWhere = ID_COLUMN_NAME + "=?"
    }

    /** Create a collection for the model. */
    fun <P : StorableModel> collection(tableName: String, parentModel: Model<P>, itemField: String = "itemId",
                                       parentField: String = "parentId", linkField: String = "id", orderField: String = "order") =
            CollectionModel(sqlModelStore, tableName, this, parentModel, parentField, itemField, linkField, orderField)

    private val objectWriter: ObjectWriter = sqlModelStore.objectMapper.writerFor(itemClass)

    // Optional in-memory cache; misses are loaded from the database.
    private val cache = if (cacheSize == 0) null else object : LruCache<String, T>(cacheSize) {
        override fun create(key: String): T? = getByIdFromDatabase(key)
    }

    @Throws(IOException::class)
    override fun ensureTable() {
        createTable()
        val columnsCreated = ensureColumns()
        ensureIndices()
        if (columnsCreated) regenerateIndexValues()
        migrateOldModelData()
    }

    private fun createTable() {
        val q = """CREATE TABLE IF NOT EXISTS $tableName
        (
            $ID_COLUMN_NAME PRIMARY KEY DEFAULT 'unset',
            $JSON_COLUMN_NAME TEXT
            ${if (indices.keys.isNotEmpty()) "," else ""}
            ${indices.keys.joinToString(",\n") {"`$it`"}}
        )
        """
        NBCLog.i("SqlModelStore", "Creating table: $q")
        sqlModelStore.database.execSQL(q)
    }

    /** Things and models will change over time - including storage where. Here, the table schema is
     * updated by adding missing index columns */
    private fun ensureColumns() : Boolean {
        val columnsCursor = sqlModelStore.database.rawQuery("PRAGMA table_info($tableName);", null)
        val columns = try {
            IterableCursor(columnsCursor).map { it.getString(1).lowercase() }.toSet()
        } finally {
            columnsCursor.close()
        }
        val neededColumns = indices.filter{(k, _) -> !columns.contains(k.lowercase())}
        neededColumns.forEach { neededIndexEntry ->
            NBCLog.d("Model", "Adding column: $neededIndexEntry")
            val name = neededIndexEntry.key
            try {
                sqlModelStore.database.execSQL("ALTER TABLE $tableName ADD COLUMN `$name`")
            } catch (ex: SQLiteException) {
                if (ex.message?.contains("duplicate column name") != true) throw ex
                // An already existing column is reported as a nonfatal instead of failing.
                D.I().crashManager.reportNonfatal(ex, "AlterTableAdd-${columns.joinToString(":")}")
            }
        }
        return neededColumns.isNotEmpty()
    }

    private fun ensureIndices() {
        indices.keys.forEach {
            sqlModelStore.database.execSQL("CREATE INDEX IF NOT EXISTS idx_${tableName}_$it ON $tableName(`$it`)")
        }
    }

    private fun regenerateIndexValues() {
        val stride = 100
        var offset = 0
        do {
            NBCLog.d("SqlModelStore", "Updating indices $itemClass $offset-${offset + stride}")
            val items = query(null, limit = "$offset,$stride")
            val count = items.size
            NBCLog.d("SqlModelStore", "Updated $count")
            offset += count
            store(items)
        } while (count == stride)
    }

    /** When schemas change and storage locations change, we also have an upgrade process for moving old data to the new location */
    @Throws(IOException::class)
    private fun migrateOldModelData() {
        val migrateTable = "${tableName}_migrateData"
        val cursor = sqlModelStore.database.query("sqlite_master", arrayOf("name"), "type='table' and name=?",
                arrayOf(migrateTable), null, null, null)
        val exists = try {
            IterableCursor(cursor).count > 0
        } finally {
            cursor.close()
        }

        if (exists) {
            NBCLog.d("Model", "Doing ${tableName}_migrateData conversion")
            val dataCursor = sqlModelStore.database.query(migrateTable, arrayOf(JSON_COLUMN_NAME),
                    null, null, null, null, null)
            val existingData = try {
                IterableCursor(dataCursor).map {
                    sqlModelStore.objectMapper.readValue(it.getString(0), itemClass)
                }
            } finally {
                dataCursor.close()
            }
            unsafeStore(existingData)
            sqlModelStore.database.execSQL("DROP TABLE $migrateTable")
            NBCLog.d("Model", "Finished ${tableName}_migrateData conversion")
        }
    }

    /** Main query mechanism*/
    fun query(where: String?, whereArgs: List<Any>? = emptyList(), orderBy: String? = null,
              limit: String? = null) = withEnsuredTable {
        val ids = sqlModelStore.queryForModelIds(tableName, tableName, where, whereArgs ?: emptyList(), orderBy, limit)
        NBCLog.d("Model", "Query for $tableName $where returned ${ids.joinToString("")}")
        ids.map { getById(it) as T }
    }

    /** Add items to the table. */
    fun store(models: Collection<T>) = withEnsuredTable { unsafeStore(models) }

    /** Stores without ensuring the table; used while the table itself is being set up. */
    private fun unsafeStore(models: Collection<T>): List<Long> {
        val cvs = models.map {
            val objectJson = objectWriter.writeValueAsString(it)
            val cv = ContentValues()
            cv.put(JSON_COLUMN_NAME, objectJson)
            cv.put(ID_COLUMN_NAME, it.id)
            for ((indexName, indexFn) in indices) {
                val value = indexFn(it)
                cv.put("`$indexName`", sqlModelStore.fieldValue(value))
            }
            cv
        }

        // Yield around the bulk insert so other threads get a chance to run.
        Thread.yield()
        val result = sqlModelStore.bulkInsert(tableName, cvs)
        Thread.yield()

        cache?.apply {
            for (model in models) {
                put(model.id, model)
            }
        }
        return result
    }

    /** Get the first item of a query, escapes out as soon as possible.*/
    fun first(where: String? = null, whereArgs: List<Any>? = emptyList(), orderBy: String? = null) =
            withEnsuredTable{ query(where, whereArgs, orderBy, "1").firstOrNull() }

    /** Get an item directly from the database, bypassing the LRU.*/
    private fun getByIdFromDatabase(id: String) = withEnsuredTable {
        val cursor = sqlModelStore.database.query(tableName, itemQueryColumns,
                itemQueryWhere, arrayOf(id), null, null, "1")
        try {
            val it = IterableCursor(cursor)
            if (it.moveToFirst()) {
                sqlModelStore.objectMapper.readValue(it.getString(0), itemClass)
            } else {
                null
            }
        } finally {
            cursor.close()
        }
    }

    /** Get an item with the specified id.*/
    fun getById(id: String?) = if (id.isNullOrEmpty()) null else cache?.get(id) ?: getByIdFromDatabase(id)

    /** Delete items in the model
     * @return number of deleted items*/
    fun delete(where: String? = null, whereArgs: List<Any> = emptyList()) = withEnsuredTable {
        val nativeWhereArgs = sqlModelStore.mappedArgs(whereArgs)
        cache?.let {cache ->
            val idCursor = sqlModelStore.database.query(tableName, arrayOf(ID_COLUMN_NAME), where,
                    nativeWhereArgs, null, null, null)
            try {
                IterableCursor(idCursor).forEach {
                    cache.remove(it.getString(0))
                }
            } finally {
                idCursor.close()
            }
        }
        sqlModelStore.database.delete(tableName, where, nativeWhereArgs)
    }

    /** Delete a model item with the provided id.
     * @return number of deleted items. (0 or 1)*/
    fun deleteById(id: String) = withEnsuredTable {
        delete(itemQueryWhere, listOf(id))
    }

    /** Remove items whose [fieldName] is below that of the newest [limit] items. */
    fun removeOlder(fieldName: String, limit: Int) = withEnsuredTable {
        sqlModelStore.execSQLWithChangeCount(
                "DELETE FROM $tableName WHERE $fieldName < (SELECT $fieldName FROM $tableName order by $fieldName desc limit 1 offset $limit)")
    }

    /** Given one or more table relationships, cleanup unreferenced items. */
    fun clearUnreferencedItems(vararg dependencies: SqlModelStore.CleanupDependency) = withEnsuredTable {
        val cleanupQuery = """
                DELETE FROM $tableName WHERE $ID_COLUMN_NAME NOT IN
                    (${dependencies.map { dependency -> dependency.table.withEnsuredTable { " SELECT ${dependency.field} FROM ${dependency.table.tableName} " } }.joinToString(" UNION ")})
                """
        NBCLog.d("Model", "CLEANUP: $cleanupQuery")
        sqlModelStore.execSQLWithChangeCount(cleanupQuery)
    }

    /** Clear out all cached items; returns null when the model has no cache. */
    fun clearCache() = cache?.evictAll()
}
