/*
 * Room data access for `OfflineState` rows in the `states` table, covering an upsert, deleting one
 * row by `_id`, deleting every row, and reading all rows back. Writes first render the
 * download-state fields as strings through a shared `DatabaseConverters`, and reads turn those
 * strings back into `DownloadState` and `OvpDownloadState`. Each write runs in its own
 * transaction, which is committed only when the statement finishes without throwing. Every method
 * begins with `assertNotSuspendingTransaction`, so it must be called as a plain blocking call.
 */
package com.sky.core.player.sdk.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sky.core.player.sdk.common.downloads.DownloadState;
import com.sky.core.player.sdk.common.downloads.OvpDownloadState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OfflineStateDao_Impl implements OfflineStateDao {
  private final RoomDatabase __db;

  /**
   * One converter instance serves both binding and reading, so the string a state is written as
   * must convert back to the same state in `all()`.
   */
  private final DatabaseConverters __databaseConverters = new DatabaseConverters();

  private final EntityInsertionAdapter<OfflineState> __insertionAdapterOfOfflineState;

  private final EntityDeletionOrUpdateAdapter<OfflineState> __deletionAdapterOfOfflineState;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public OfflineStateDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineState = new EntityInsertionAdapter<OfflineState>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that clashes with an existing key replaces the old row
        // instead of failing, which makes `createOrUpdate` an upsert. The seven placeholders are
        // 1-based and follow the column list in this exact order.
        return "INSERT OR REPLACE INTO `states` (`contentId`,`transactionId`,`assetId`,`url`,`state`,`ovp_state`,`_id`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final OfflineState entity) {
        // Each nullable getter is bound as SQL NULL, because `bindString` needs a non-null value.
        if (entity.getContentId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getContentId());
        }
        if (entity.getTransactionId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTransactionId());
        }
        if (entity.getAssetId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAssetId());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUrl());
        }
        // The enum-like state is turned into a string before binding, and a null result from the
        // converter is stored as NULL.
        final String _tmp = __databaseConverters.fromDownloadState(entity.getState());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
        final String _tmp_1 = __databaseConverters.fromOvpDownloadState(entity.getOvpState());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        if (entity.getId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getId());
        }
      }
    };
    this.__deletionAdapterOfOfflineState = new EntityDeletionOrUpdateAdapter<OfflineState>(__db) {
      @Override
      public String createQuery() {
        // Only `_id` identifies the row to delete, and the entity's other fields are ignored. A
        // null id binds NULL, and `_id = NULL` is never true in SQL, so no row is deleted.
        return "DELETE FROM `states` WHERE `_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final OfflineState entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The statement has no WHERE clause, so it empties the whole table.
        final String _query = "DELETE FROM states";
        return _query;
      }
    };
  }

  /**
   * Lists no converters that must be supplied from outside, since `DatabaseConverters` is built
   * directly in this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void createOrUpdate(final OfflineState states) {
    this.__db.assertNotSuspendingTransaction();
    // If `insert` throws, `setTransactionSuccessful` is skipped and `endTransaction` in the
    // finally block rolls the insert back.
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfOfflineState.insert(states);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void delete(final OfflineState states) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // `handle` runs the `_id` delete for this entity. When no row matches, nothing changes and
      // no error is raised.
      this.__deletionAdapterOfOfflineState.handle(states);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void clear() {
    this.__db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the finally block
    // after `endTransaction`, so later `clear` calls can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfClear.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<OfflineState> all() {
    final String _sql = "select `states`.`contentId` AS `contentId`, `states`.`transactionId` AS `transactionId`, `states`.`assetId` AS `assetId`, `states`.`url` AS `url`, `states`.`state` AS `state`, `states`.`ovp_state` AS `ovp_state`, `states`.`_id` AS `_id` from states";
    // The query has no bind arguments, so the argument count is 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized to the row count, so an empty table returns an empty list, never null.
      final List<OfflineState> _result = new ArrayList<OfflineState>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineState _item;
        final String _tmpContentId;
        // Columns are read by position 0 to 6, matching the SELECT order. Reordering the query
        // would need these indexes changed to match.
        if (_cursor.isNull(0)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(0);
        }
        final String _tmpTransactionId;
        if (_cursor.isNull(1)) {
          _tmpTransactionId = null;
        } else {
          _tmpTransactionId = _cursor.getString(1);
        }
        final String _tmpAssetId;
        if (_cursor.isNull(2)) {
          _tmpAssetId = null;
        } else {
          _tmpAssetId = _cursor.getString(2);
        }
        final String _tmpUrl;
        if (_cursor.isNull(3)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(3);
        }
        final DownloadState _tmpState;
        final String _tmp;
        if (_cursor.isNull(4)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(4);
        }
        // A NULL column passes null straight into the converter, so whatever the converter returns
        // for null becomes the entity's state.
        _tmpState = __databaseConverters.toDownloadState(_tmp);
        final OvpDownloadState _tmpOvpState;
        final String _tmp_1;
        if (_cursor.isNull(5)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(5);
        }
        _tmpOvpState = __databaseConverters.toOvpDownloadState(_tmp_1);
        final String _tmpId;
        if (_cursor.isNull(6)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(6);
        }
        // The constructor arguments follow the column order, with the id last.
        _item = new OfflineState(_tmpContentId,_tmpTransactionId,_tmpAssetId,_tmpUrl,_tmpState,_tmpOvpState,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
