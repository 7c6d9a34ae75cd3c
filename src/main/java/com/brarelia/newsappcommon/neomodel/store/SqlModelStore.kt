/*
 * Binds a SQLite database and a Jackson ObjectMapper so that model tables can be created lazily,
 * written and queried. Values passed as query arguments go through fieldValue, which turns them
 * into strings. Table subclasses create their backing table on first use through withEnsuredTable.
 * bulkInsert writes many rows in one transaction. queryForModelIds and execSQLWithChangeCount read
 * ids and change counts back. CleanupDependency identifies a table and field by value.
 */
package com.brarelia.newsappcommon.neomodel.store

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.NumericNode
import com.fasterxml.jackson.databind.node.TextNode
import com.brarelia.newsappcommon.sql.IterableCursor
import com.brarelia.newsappcommon.utils.once
import java.io.IOException

class SqlModelStore(
        internal val database: SQLiteDatabase,
        internal val objectMapper: ObjectMapper) {
    companion object {
        val JSON_COLUMN_NAME = "__json__"
        val ID_COLUMN_NAME = "id"
    }

    abstract class Table(val tableName: String) {
        // Creates the backing table at most once, on first use.
        internal val ensureTableOnce: () -> Unit = once { ensureTable() }

        @Throws(IOException::class)
        protected abstract fun ensureTable()

        /**
         * Runs the one-time table creation before the action, so the action never runs against a
         * missing table, and returns the action's result.
         */
        internal fun <U> withEnsuredTable(action: () -> U): U {
            ensureTableOnce()
            return action()
        }
    }

    fun <T : StorableModel> modelOf(
            clazz: Class<T>,
            cacheSize: Int,
            indices: Map<String, (T) -> Any?>) =
            Model(
                    store = this,
                    clazz = clazz,
                    cacheSize = cacheSize,
                    indices = indices
            )

    /**
     * Converts through a JSON tree. Text gives its raw text, and a null text value gives "".
     * Numbers give toString(), so 3 becomes "3". Anything else is serialized as JSON, so true
     * becomes "true" and null becomes "null".
     */
    fun fieldValue(value: Any?): String {
        val outValue = objectMapper.valueToTree<JsonNode>(value)
        return if (outValue is TextNode) outValue.textValue() ?: ""
        else if (outValue is NumericNode) outValue.numberValue().toString()
        else objectMapper.writeValueAsString(outValue)
    }

    /**
     * Each row replaces any conflicting row. The returned row ids are in input order. The
     * transaction is marked successful only after every insert; if an insert throws,
     * endTransaction in finally runs without that mark, so the batch is rolled back. Between rows,
     * other threads get a chance at the database.
     */
    internal fun bulkInsert(tableName: String, cvs: List<ContentValues>): List<Long> {
        try {
            database.beginTransaction()
            return cvs.map {
                database.yieldIfContendedSafely()
                Thread.yield()
                database.insertWithOnConflict(tableName, null, it, SQLiteDatabase.CONFLICT_REPLACE)
            }.also {
                database.setTransactionSuccessful()
            }
        } finally {
            database.endTransaction()
        }
    }

    internal fun mappedArgs(args: List<Any?>) = args.map(this::fieldValue).toTypedArray()
    /**
     * Selects only the model-qualified id column, so table may be a join. The arguments are
     * converted with fieldValue because selectionArgs must be strings, and use closes the cursor.
     */
    internal fun queryForModelIds(model: String, table: String, where: String?, whereArgs: List<Any?>, orderBy: String?, limit: String?): List<String> =
            database.query(
                    /* table = */ table,
                    /* columns = */ arrayOf("$model.$ID_COLUMN_NAME"),
                    /* selection = */ where,
                    /* selectionArgs= */ mappedArgs(whereArgs),
                    /* groupBy = */ null,
                    /* having = */ null,
                    /* orderBy = */ orderBy,
                    /* limit = */ limit).use {
                IterableCursor(it).map { row -> row.getString(0) }
            }

    /**
     * SQLite's changes() reports the rows modified by the most recent statement on this
     * connection. If no row comes back, the result is 0.
     */
    internal fun execSQLWithChangeCount(sql: String): Int {
        database.execSQL(sql)
        return database.rawQuery("SELECT changes()", null).use {
            IterableCursor(it).let { cursor -> if (cursor.moveToFirst()) cursor.getInt(0) else 0 }
        }
    }

    class CleanupDependency(val table: Table, val field: String = "id") {
        /**
         * A collection's dependency is keyed on its item field rather than "id".
         */
        internal constructor(collection: CollectionModel<*, *>) : this(collection as Table, collection.itemField)

        /**
         * Value equality on table and field, so duplicate dependencies collapse in sets and maps.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is CleanupDependency) {
                if (table != other.table) return false
                if (field != other.field) return false
                return true
            }
            return false
        }

        override fun hashCode(): Int {
            var result = table.hashCode()
            result = 31 * result + field.hashCode()
            return result
        }

        override fun toString(): String = "CleanupDependency(table=$table, field=$field)"
    }

    interface StorableModel {
        val id: String
    }
}
