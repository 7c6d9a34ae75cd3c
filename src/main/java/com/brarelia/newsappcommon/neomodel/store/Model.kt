/*
 * Persists objects of one class as JSON rows in a SQLite table keyed by id, with extra columns
 * holding values computed by the index lambdas so queries can filter and sort on them. ensureTable
 * builds or upgrades the schema and then imports rows from a leftover migrate table. Most public
 * operations run inside withEnsuredTable. Queries fetch matching ids first and then load each
 * object through getById, which consults an optional LruCache that fills misses from the database.
 * Store and delete keep that cache in step with the table.
 */
package com.brarelia.newsappcommon.neomodel.store

import android.content.ContentValues
import android.database.sqlite.SQLiteException
import android.util.LruCache
import com.fasterxml.jackson.databind.ObjectWriter
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.neomodel.store.SqlModelStore.Companion.ID_COLUMN_NAME
import com.brarelia.newsappcommon.neomodel.store.SqlModelStore.Companion.JSON_COLUMN_NAME
import com.brarelia.newsappcommon.sql.IterableCursor

class Model<T : SqlModelStore.StorableModel> constructor(
        private val sqlModelStore: SqlModelStore,
        private val itemClass: Class<T>,
        private val cacheSize: Int = 0,
        private val indices: Map<String, T.() -> Any?> = emptyMap()
) : SqlModelStore.Table(itemClass.simpleName) {
    /**
     * Built once for the item class and reused for every object serialized in unsafeStore.
     */
    private val objectWriter: ObjectWriter = sqlModelStore.objectMapper.writerFor(itemClass)

    /**
     * Only forwards this model, the parent model and the column names to CollectionModel, with
     * tableName naming the link table.
     */
    fun <P : SqlModelStore.StorableModel> collection(
            tableName: String,
            parentModel: Model<P>,
            itemField: String = "itemId",
            parentField: String = "parentId",
            linkField: String = "id",
            orderField: String = "order"
    ): CollectionModel<P, T> {
        return CollectionModel(sqlModelStore, tableName, this, parentModel,
                parentField, itemField, linkField, orderField)
    }

    /**
     * A cacheSize of 0 disables caching. Otherwise create() makes a get() miss load the row from
     * the database and cache it, while a missing row yields null and is not cached.
     */
    private val cache: LruCache<String, T>? = if (cacheSize == 0) {
        null
    } else object : LruCache<String, T>(cacheSize) {
        override fun create(key: String): T? = getByIdFromDatabase(key)
    }

    /**
     * Columns must exist before indices can be created on them. Index values are regenerated only
     * when a column was added, so rows written before that column existed get filled in. Migration
     * runs last, so imported rows get every column.
     */
    override fun ensureTable() {
        createTable()
        val columnsCreated = ensureColumns()
        ensureIndices()

        if (columnsCreated) {
            regenerateIndexValues()
        }

        migrateOldModelData()
    }

    private fun createTable() {
        // The id and index columns carry no declared type. The comma is emitted only when there
        // are indices, e.g. indices {date} gives "json TEXT , `date`".
        val query = """CREATE TABLE IF NOT EXISTS $tableName
        (
            $ID_COLUMN_NAME PRIMARY KEY DEFAULT 'unset',
            $JSON_COLUMN_NAME TEXT
            ${if (this.indices.keys.isNotEmpty()) "," else ""}
            ${this.indices.keys.joinToString(",\n") { "`$it`" }}
        )
        """
        NBCLog.i("SqlModelStore", "Creating table: $query")
        sqlModelStore.database.execSQL(query)
    }

    private fun ensureColumns(): Boolean {
        val loadExistingColumnsCursor = sqlModelStore.database.rawQuery("PRAGMA table_info($tableName);", null)
        @Suppress("MemberVisibilityCanBePrivate")
        val existingColumns = try {
            IterableCursor(loadExistingColumnsCursor).map { it.getString(1).toLowerCase() }.toSet()
        } finally {
            loadExistingColumnsCursor.close()
        }

        val neededFields = indices
                .filterKeys { !existingColumns.contains(it.toLowerCase()) }

        neededFields.forEach {
            NBCLog.d("Model", "Adding column: $it")
            val name = it.key
            try {
                sqlModelStore.database.execSQL("ALTER TABLE $tableName ADD COLUMN `$name`")
            } catch (ex: SQLiteException) {
                // A duplicate-column error is reported as nonfatal and skipped; any other SQLite
                // error propagates and aborts ensureTable.
                if (ex.message?.contains("duplicate column name") == true) {
                    // We can ignore this, no sweat.
                    D.I().crashManager.reportNonfatal(ex, "AlterTableAdd-${existingColumns.joinToString(":")}")
                } else {
                    throw ex
                }
            }
        }

        // True whenever some index column was missing from the table, even if its ALTER hit the
        // duplicate-column case.
        return neededFields.isNotEmpty()
    }

    private fun ensureIndices() {
        indices.keys.forEach { indexName ->
            sqlModelStore.database.execSQL("CREATE INDEX IF NOT EXISTS idx_${tableName}_$indexName ON $tableName(`$indexName`)")
        }
    }

    /**
     * Rewrites every row in pages of 100 so that store recomputes the index columns. The limit
     * string is SQLite's "offset,count". A short page ends the loop, e.g. 250 rows give pages of
     * 100, 100 and 50. With exactly 200 rows, a third, empty page is stored and then the loop
     * stops.
     */
    private fun regenerateIndexValues() {
        val batchSize = 100
        var position = 0

        while (true) {
            // Regen the index values
            NBCLog.d("SqlModelStore", "Updating indices $itemClass $position-${position + batchSize}")
            val models = query(limit = "$position,$batchSize")
            val numUpdated = models.size
            NBCLog.d("SqlModelStore", "Updated $numUpdated")
            position += numUpdated
            store(models)

            if (numUpdated != batchSize) {
                break
            }
        }
    }

    /**
     * The old table is detected through sqlite_master. Its JSON rows are parsed and written with
     * unsafeStore, and then the table is dropped, so the import happens once.
     */
    private fun migrateOldModelData() {
        val migrateTable = "${tableName}_migrateData"
        val hasOldTableCursor = sqlModelStore.database.query("sqlite_master", arrayOf("name"), "type='table' and name=?", arrayOf(migrateTable), null, null, null)
        val hasOldTable = try {
            IterableCursor(hasOldTableCursor).count > 0
        } finally {
            hasOldTableCursor.close()
        }

        if (hasOldTable) {
            NBCLog.d("Model", "Doing ${migrateTable} conversion")
            // Do the migration from simple store model to dynamic store model
            // insert them into sqlModelStore
            val items = sqlModelStore.database
                    .query(migrateTable, arrayOf(JSON_COLUMN_NAME), null, null, null, null, null)
                    .use { cursor ->
                        IterableCursor(cursor).map { sqlModelStore.objectMapper.readValue(it.getString(0), itemClass) }
                    }

            unsafeStore(items)

            sqlModelStore.database.execSQL("DROP TABLE $migrateTable")
            NBCLog.d("Model", "Finished ${migrateTable} conversion")
        }
    }

    /**
     * Ids come back in the query's order. Each one is then loaded through getById, so cached
     * objects skip the database read.
     */
    fun query(where: String? = null, whereArgs: List<Any> = emptyList(), orderBy: String? = null, limit: String? = null): List<T> {
        return withEnsuredTable {
            val ids = sqlModelStore.queryForModelIds(tableName, tableName, where, whereArgs, orderBy, limit)
            NBCLog.d("Model", "Query for $tableName $where returned ${ids.joinToString("")}")
            return@withEnsuredTable ids.map { getById(it) as T }
        }
    }

    /**
     * Store a list of objects
     * This will write to the database, but is calling a loop on the current thread to convert to JSON (which could be slow)
     */
    fun store(models: Collection<T>): List<Long> {
        return withEnsuredTable {
            unsafeStore(models)
        }
    }

    /**
     * Each object becomes one ContentValues holding its JSON, its id and one backticked column per
     * index lambda, converted by fieldValue. The cache is updated only after bulkInsert returns.
     */
    private fun unsafeStore(models: Collection<T>): List<Long> {
        // Convert model to JSON then put into cvs
        val cvs = models.map {
            val json = objectWriter.writeValueAsString(it)
            ContentValues().apply {
                put(JSON_COLUMN_NAME, json)
                put(ID_COLUMN_NAME, it.id)

                indices.forEach { (index, fn) ->
                    put("`$index`", sqlModelStore.fieldValue(it.fn()))
                }
            }
        }

        // Yield before heavier db work
        Thread.yield()
        val result = sqlModelStore.bulkInsert(tableName, cvs)
        // Yield after heavier db work
        Thread.yield()

        // Apply all models to cache
        cache?.let {
            models.forEach {
                cache.put(it.id, it)
            }
        }

        return result
    }

    /**
     * Same as query with limit "1", so at most one object is loaded.
     */
    fun first(where: String? = null, whereArgs: List<Any> = emptyList(), orderBy: String? = null): T? {
        return withEnsuredTable { query(where, whereArgs, orderBy, "1").firstOrNull() }
    }

    /**
     * Reads only the JSON column of the row whose id matches and returns null when no row has that
     * id.
     */
    private fun getByIdFromDatabase(id: String): T? {
        return withEnsuredTable {
            return@withEnsuredTable sqlModelStore.database.query(tableName, itemQueryColumns, itemQueryWhere, arrayOf(id), null, null, "1").use {
                val rows = IterableCursor(it)
                return@use if (rows.moveToFirst()) sqlModelStore.objectMapper.readValue(rows.getString(0), itemClass) else null
            }
        }
    }

    fun getById(id: String?): T? {
        // Null or empty ids return null without touching the cache or database.
        if (id == null || id.isEmpty()) return null
        cache?.let {
            val item = it.get(id)
            if (item != null) return item
        }
        return getByIdFromDatabase(id)
    }

    /**
     * When a cache exists, the ids matching the condition are read and evicted before the delete,
     * because afterwards they can no longer be found. Returns the deleted row count.
     */
    fun delete(where: String? = null, whereArgs: List<Any> = emptyList()): Int = withEnsuredTable {
        val fieldArgs = sqlModelStore.mappedArgs(whereArgs)
        cache?.let {
            sqlModelStore.database.query(tableName, arrayOf(ID_COLUMN_NAME), where, fieldArgs, null, null, null)
                    .use { cursor -> IterableCursor(cursor).forEach { cursorRow -> cache.remove(cursorRow.getString(0)) } }
        }
        return@withEnsuredTable sqlModelStore.database.delete(tableName, where, fieldArgs)
    }

    fun deleteById(id: String): Int = withEnsuredTable {
        return@withEnsuredTable delete(itemQueryWhere, listOf(id))
    }

    /**
     * Deletes rows whose field is strictly below the value at position limit in descending order.
     * For values 10..1 with limit 3, the subquery gives 7, so 6..1 are deleted and four rows are
     * kept. Ties with 7 survive. With limit+1 rows or fewer, the subquery is NULL and nothing is
     * deleted.
     */
    fun removeOlder(fieldName: String, limit: Int): Int = withEnsuredTable {
        val query = "DELETE FROM $tableName WHERE $fieldName < (SELECT $fieldName FROM $tableName order by $fieldName desc limit 1 offset $limit)"
        return@withEnsuredTable sqlModelStore.execSQLWithChangeCount(query)
    }

    fun clearUnreferencedItems(vararg dependencies: SqlModelStore.CleanupDependency): Int = withEnsuredTable {
        // Each dependency's table is ensured before its SELECT is built. Two dependencies produce
        // "SELECT a FROM t1 UNION SELECT b FROM t2", and rows whose id appears in neither are
        // deleted.
        val query = """
                DELETE FROM $tableName WHERE $ID_COLUMN_NAME NOT IN
                    (${dependencies.joinToString(" UNION ") {
                        it.table.withEnsuredTable { " SELECT ${it.field} FROM ${it.table.tableName} " }
                    }})
                """
        NBCLog.d("Model", "CLEANUP: $query")

        return@withEnsuredTable sqlModelStore.execSQLWithChangeCount(query)
    }

    /**
     * Returns null when caching is disabled.
     */
    fun clearCache() = cache?.evictAll()

    companion object {
        // Shared by every model: getByIdFromDatabase reads the JSON column, and both it and
        // deleteById match a single row by id.
        private val itemQueryColumns = arrayOf(JSON_COLUMN_NAME)
        private var itemQueryWhere = "$ID_COLUMN_NAME=?"
    }
}
