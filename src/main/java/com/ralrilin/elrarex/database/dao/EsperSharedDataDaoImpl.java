/*
 * Stores and reads EsperSharedData rows on top of a Room database, where each row is picked out by
 * a dataKey plus a dataGroup and carries a cacheGroup and a dataValue. The constructor compiles
 * the SQL once, into insertion, update and shared delete statements. Each write method then runs
 * one of these inside its own begin, setTransactionSuccessful and end sequence, so a thrown error
 * rolls the write back. Reads do one of three things: map the first matching row into an entity,
 * hand an open Cursor to the caller, or, in observeDataValue, return a Flow that re-queries
 * whenever the table changes.
 */
package com.ralrilin.elrarex.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.selvarex.commons.EsperSharedData;

import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO implementation for the EsperSharedData table.
 */
@SuppressWarnings("unchecked")
public final class EsperSharedDataDaoImpl implements EsperSharedDataDao {
  /**
   * Database that every statement and transaction here runs against; it is passed in once and
   * shared by all adapters and statements.
   */
  private final RoomDatabase __db;

  /**
   * Insert-or-replace adapter: when a new row collides on a uniqueness constraint, the stored row
   * is removed and the new one written, so it acts as an upsert. It is used by insert,
   * insertSharedDataArray and insertSharedDataRecord.
   */
  private final EntityInsertionAdapter<EsperSharedData> __insertionAdapterOfEsperSharedData;

  /**
   * Insert-or-ignore counterpart of the adapter above: a colliding row is skipped and the stored
   * row is kept. Only insertAll uses it.
   */
  private final EntityInsertionAdapter<EsperSharedData> __insertionAdapterOfEsperSharedData_1;

  /**
   * Updates the row found by the entity's dataKey and dataGroup; OR ABORT makes a constraint
   * failure throw instead of skipping the row.
   */
  private final EntityDeletionOrUpdateAdapter<EsperSharedData> __updateAdapterOfEsperSharedData;

  /**
   * Shared statements are compiled lazily and reused, so each caller must acquire, bind, execute
   * and then release, in that order, to free the statement for the next caller.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllInGroup;

  public EsperSharedDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEsperSharedData = new EntityInsertionAdapter<EsperSharedData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `EsperSharedData` (`dataKey`,`dataGroup`,`cacheGroup`,`dataValue`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EsperSharedData value) {
        // Placeholders are numbered from 1 in the INSERT's column order; a null field goes through
        // bindNull because Android's bindString rejects a null argument.
        if (value.dataKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dataKey);
        }
        if (value.dataGroup == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.dataGroup);
        }
        if (value.getCacheGroup() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCacheGroup());
        }
        if (value.getDataValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDataValue());
        }
      }
    };
    this.__insertionAdapterOfEsperSharedData_1 = new EntityInsertionAdapter<EsperSharedData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `EsperSharedData` (`dataKey`,`dataGroup`,`cacheGroup`,`dataValue`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EsperSharedData value) {
        if (value.dataKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dataKey);
        }
        if (value.dataGroup == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.dataGroup);
        }
        if (value.getCacheGroup() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCacheGroup());
        }
        if (value.getDataValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDataValue());
        }
      }
    };
    // The deletion adapter is constructed but not kept.
    new EntityDeletionOrUpdateAdapter<EsperSharedData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `EsperSharedData` WHERE `dataKey` = ? AND `dataGroup` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EsperSharedData value) {
        if (value.dataKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dataKey);
        }
        if (value.dataGroup == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.dataGroup);
        }
      }
    };
    this.__updateAdapterOfEsperSharedData = new EntityDeletionOrUpdateAdapter<EsperSharedData>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `EsperSharedData` SET `dataKey` = ?,`dataGroup` = ?,`cacheGroup` = ?,`dataValue` = ? WHERE `dataKey` = ? AND `dataGroup` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EsperSharedData value) {
        if (value.dataKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dataKey);
        }
        if (value.dataGroup == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.dataGroup);
        }
        if (value.getCacheGroup() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCacheGroup());
        }
        if (value.getDataValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDataValue());
        }
        // Parameters 1 to 4 carry the new values, and 5 and 6 repeat dataKey and dataGroup for the
        // WHERE clause, so the entity's own key both selects and rewrites the row and an update
        // cannot move a row to a different key.
        if (value.dataKey == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.dataKey);
        }
        if (value.dataGroup == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.dataGroup);
        }
      }
    };
    // Placeholder 1 is dataKey and placeholder 2 is dataGroup, the reverse of the parameter order
    // of delete.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM EsperSharedData WHERE dataKey = ? AND dataGroup =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM EsperSharedData";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllInGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM EsperSharedData WHERE dataGroup = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertSharedData(final EsperSharedData esperSharedData) {
    __db.beginTransaction();
    try {
      // Delegates to the interface's default implementation inside a transaction.
      long _result = EsperSharedDataDao.DefaultImpls.insertSharedData(this, esperSharedData);
      // This line is reached only if the delegate returned normally; an exception skips it, and
      // endTransaction then rolls back whatever the delegate wrote.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts every element in one transaction and returns their row ids in array order; if any
   * insert throws, none of them is kept.
   */
  @Override
  public long[] insertSharedDataArray(final EsperSharedData[] esperSharedDataArray) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfEsperSharedData.insertAndReturnIdsArray(esperSharedDataArray);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-row upsert in its own transaction, returning the id that the insertion adapter reports
   * for the written row.
   */
  @Override
  public long insert(final EsperSharedData entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfEsperSharedData.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed, which is 0 when no stored row has this dataKey and
   * dataGroup pair.
   */
  @Override
  public int updateSharedData(final EsperSharedData entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfEsperSharedData.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs every update in one transaction and sums the changed-row counts. For example, three
   * entities of which one has no stored row return 2; an abort on any of them rolls back all
   * three.
   */
  @Override
  public int updateSharedDataList(final List<? extends EsperSharedData> entities) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfEsperSharedData.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Unlike the other inserts, this one keeps existing rows: a colliding entity is skipped, and the
   * returned list still has one entry per input element, in input order.
   */
  @Override
  public List<Long> insertAll(final List<? extends EsperSharedData> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfEsperSharedData_1.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flow<String> observeDataValue(final String key) {
    // Only key filters the rows, so if the same dataKey exists in several groups the Flow emits
    // the value of whichever matching row SQLite returns first.
    final String _sql = "SELECT dataValue FROM EsperSharedData WHERE dataKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // false means the query is not wrapped in a transaction; the table array tells Room which
    // table's invalidations should re-run the Callable and emit again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"EsperSharedData"}, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // No matching row and a row whose dataValue is NULL both emit null, so observers cannot
          // tell these two cases apart.
          if(_cursor.moveToFirst()) {
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object is reused on every re-run of the Flow, so it cannot be released after one
      // call; it is handed back only when the Callable itself is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Parameters arrive as (dataGroup, dataKey), but the SQL expects dataKey first, so they are
   * bound crosswise below; returns the number of rows removed, 0 if none matched.
   */
  @Override
  public int delete(final String dataGroup, final String dataKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (dataKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dataKey);
    }
    _argIndex = 2;
    if (dataGroup == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dataGroup);
    }
    // Arguments are bound before the transaction starts; the release in finally runs after
    // endTransaction, so the statement returns to the pool even when execution throws.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Empties the whole table in one transaction and returns how many rows were removed.
   */
  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns every row and all four columns as an open Cursor, which the caller is responsible for
   * closing.
   */
  @Override
  public Cursor getAllSharedData() {
    final String _sql = "SELECT * FROM EsperSharedData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _result = __db.query(_statement);
    return _result;
  }

  /**
   * Runs whatever query the caller built, with no transaction or table observation, and returns
   * the Cursor still open.
   */
  @Override
  public Cursor rawQuery(SupportSQLiteQuery query) {
    final Cursor _result = __db.query(query);
    return _result;
  }

  /**
   * Uses the same key-and-group filter as findSharedData but returns the raw Cursor instead of an
   * entity; group fills the second placeholder.
   */
  @Override
  public Cursor get(final String group, final String dataKey) {
    final String _sql = "SELECT * FROM EsperSharedData WHERE dataKey = ? AND dataGroup = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (dataKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dataKey);
    }
    _argIndex = 2;
    if (group == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, group);
    }
    final Cursor _result = __db.query(_statement);
    return _result;
  }

  /**
   * Returns every row of one group as an open Cursor; a null group binds NULL, and because
   * dataGroup = NULL is never true in SQL, the Cursor is then empty.
   */
  @Override
  public Cursor getAllInGroup(final String group) {
    final String _sql = "SELECT * FROM EsperSharedData WHERE dataGroup = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (group == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, group);
    }
    final Cursor _result = __db.query(_statement);
    return _result;
  }

  /**
   * Deletes every row of one group and returns the count; rows of other groups are left untouched.
   */
  @Override
  public int deleteAllInGroup(final String dataGroup) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllInGroup.acquire();
    int _argIndex = 1;
    if (dataGroup == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dataGroup);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllInGroup.release(_stmt);
    }
  }

  /**
   * Builds at most one entity, from the first row that matches both key and group, and returns
   * null when nothing matches.
   */
  @Override
  public EsperSharedData findSharedData(String dataGroup, String dataKey) {
    final String _sql = "SELECT * from EsperSharedData WHERE dataKey= ? AND dataGroup =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (dataKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dataKey);
    }
    _argIndex = 2;
    if (dataGroup == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dataGroup);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before any row is read; a missing column
      // throws rather than filling the wrong field.
      final int _cursorIndexOfDataKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dataKey");
      final int _cursorIndexOfDataGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "dataGroup");
      final int _cursorIndexOfCacheGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheGroup");
      final int _cursorIndexOfDataValue = CursorUtil.getColumnIndexOrThrow(_cursor, "dataValue");
      final EsperSharedData _result;
      if(_cursor.moveToFirst()) {
        _result = new EsperSharedData();
        _result.dataKey = _cursor.getString(_cursorIndexOfDataKey);
        _result.dataGroup = _cursor.getString(_cursorIndexOfDataGroup);
        _result.setCacheGroup(_cursor.getString(_cursorIndexOfCacheGroup));
        _result.setDataValue(_cursor.getString(_cursorIndexOfDataValue));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query object are released even if mapping the row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Follows the same insert-or-replace path as insert and returns the written row's id.
   */
  @Override
  public long insertSharedDataRecord(final EsperSharedData esperSharedData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfEsperSharedData.insertAndReturnId(esperSharedData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
