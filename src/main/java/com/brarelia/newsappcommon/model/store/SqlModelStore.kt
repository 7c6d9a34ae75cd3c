/*
 * Stores JSON-serializable models in SQLite tables keyed by an id column, using a Jackson
 * ObjectMapper to turn values into strings. Each table creates its schema lazily through
 * withEnsuredTable before running an action. modelOf builds typed Model instances that all share
 * this one database.
 */
package com.brarelia.newsappcommon.model.store

import android.content.ContentValues
import android.database.Cursor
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
  internal val objectMapper: ObjectMapper
) {

  data class CleanupDependency(val table: Table, val field: String = "id") {
    constructor(collection: CollectionModel<*, *>) : this(collection, collection.itemField)
  }

  interface StorableModel {
    val id: String
  }

  abstract class Table(val tableName: String) {
    internal val ensureTableOnce: () -> Unit
    init {
      var runs = 0
      // The counter makes the table-creation block throw if it runs a second time, instead of
      // creating the table twice.
      ensureTableOnce = once {
        if (runs > 0) {
          throw IllegalStateException("once didn't work")
        }
        ensureTable()
        runs++
      }
    }

    internal fun <U> withEnsuredTable(action: () -> U): U {
      ensureTableOnce()
      return action()
    }

    @Throws(IOException::class)
    protected abstract fun ensureTable()

  }

  fun <T : StorableModel> modelOf(
    clazz: Class<T>,
    cacheSize: Int,
    indices: Map<String, (T) -> Any?>
  ): Model<T> =
    Model(this, clazz, cacheSize, indices)

  /**
   * Text stays raw, numbers use toString (42 becomes "42"), and any other value is written as
   * JSON, so a list of 1 and 2 becomes [1,2].
   */
  fun fieldValue(value: Any?): String {
    val outValue = objectMapper.valueToTree<JsonNode>(value)
    return when (outValue) {
      is TextNode -> outValue.textValue() ?: ""
      is NumericNode -> outValue.numberValue().toString()
      else -> objectMapper.writeValueAsString(outValue)
    }
  }

  internal fun bulkInsert(tableName: String, cvs: List<ContentValues>): List<Long> {
    // All rows go in one transaction. If any insert throws, endTransaction in finally rolls back
    // every row; conflicting rows are replaced, and ids follow the order of cvs.
    try {
      database.beginTransaction()
      val ids = cvs.map {
        database.yieldIfContendedSafely()
        Thread.yield()
        database.insertWithOnConflict(tableName, null, it, SQLiteDatabase.CONFLICT_REPLACE)
      }
      database.setTransactionSuccessful()
      return ids
    } finally {
      database.endTransaction()
    }
  }

  internal fun mappedArgs(args: List<Any?>): Array<String> {
    return args.map(this::fieldValue).toTypedArray()
  }

  internal fun queryForModelIds(
    model: String,
    table: String,
    where: String?,
    whereArgs: List<Any?>,
    orderBy: String?,
    limit: String?
  ): List<String> {

    // Only the model-qualified id column is selected, so where and orderBy may name columns by
    // table.
    val cursor = database.query(
      table, arrayOf("$model.${SqlModelStore.ID_COLUMN_NAME}"),
      where, mappedArgs(whereArgs),
      null, null, orderBy, limit
    )
    try {
      return IterableCursor(cursor).map { it.getString(0) }
    } finally {
      cursor.close()
    }
  }

  internal fun execSQLWithChangeCount(sql: String): Int {
    database.execSQL(sql)
    // SQLite's changes() counts rows touched by the latest INSERT, UPDATE or DELETE on this
    // connection; with no result row, 0 is returned.
    val cursor = database.rawQuery("SELECT changes()", null)
    try {
      val it = IterableCursor(cursor)
      return if (it.moveToFirst()) {
        it.getInt(0)
      } else {
        0
      }
    } finally {
      cursor.close()
    }
  }

  companion object {
    val ID_COLUMN_NAME = "id"
    val JSON_COLUMN_NAME = "__json__"
  }
}
