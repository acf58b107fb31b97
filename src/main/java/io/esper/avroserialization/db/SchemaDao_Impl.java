/*
 * Implements the schema DAO on top of a Room database, storing SchemasData rows in
 * schema_data_table. The constructor builds one statement adapter for each kind of write (insert
 * with replace, ignore or abort conflict handling, delete by id, update by id) and a shared
 * delete-all statement. All of them are bound to the same database and reused by the methods
 * below. Each blocking method opens its own transaction, runs one adapter, marks the transaction
 * successful and ends it in finally, so an exception rolls the write back. Each suspending method
 * wraps the same pattern, or a query, in CoroutinesRoom.execute and delivers the result through
 * the continuation.
 */
package io.esper.avroserialization.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.CoroutinesRoom;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.esper.analytics.db.BaseDao;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SchemaDao_Impl implements SchemaDao, BaseDao<SchemasData> {
  // Database that every adapter and statement is bound to; it also supplies the transaction each
  // method opens.
  private final RoomDatabase __db;

  // Insert-or-replace adapter used by insert. On a clash with schema_id or with the unique
  // endpoint_URL/schema_name index declared in SchemaDatabase_Impl, SQLite removes the old row
  // before inserting the new one.
  private final EntityInsertionAdapter<SchemasData> __insertionAdapterOfSchemasData;

  // Insert-or-ignore adapter used by insertAll: a conflicting row is skipped instead of failing
  // the whole batch.
  private final EntityInsertionAdapter<SchemasData> __insertOrIgnoreAdapterOfSchemasData;

  // Insert-or-abort adapter used by insert2: a conflict throws, and the surrounding transaction
  // rolls back.
  private final EntityInsertionAdapter<SchemasData> __insertOrAbortAdapterOfSchemasData;

  private final EntityDeletionOrUpdateAdapter<SchemasData> __deletionAdapterOfSchemasData;

  private final EntityDeletionOrUpdateAdapter<SchemasData> __updateAdapterOfSchemasData;

  // Shared statement for deleteAll. It must be acquired before use and released afterwards so that
  // later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SchemaDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSchemasData = new EntityInsertionAdapter<SchemasData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new entity with id 0 gets its key from the
        // AUTOINCREMENT column instead of being stored as row 0. Any other id is inserted exactly
        // as given.
        return "INSERT OR REPLACE INTO `schema_data_table` (`schema_id`,`schema_name`,`schemaRegistery_ID`,`SchemaString`,`schema_holder`,`endpoint_URL`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final SchemasData value) {
        // Bind positions must follow the column list in createQuery: 1 id, 2 name, 3 registry id,
        // 4 schema string, 5 holder, 6 URL. A null string is bound as SQL NULL rather than being
        // passed to bindString.
        stmt.bindLong(1, value.getId());
        if (value.getSchemaName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSchemaName());
        }
        stmt.bindLong(3, value.getSchemaRegistryID());
        if (value.getSchemaString() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSchemaString());
        }
        if (value.getSchemaHolder() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSchemaHolder());
        }
        if (value.getURL() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getURL());
        }
      }
    };
    this.__insertOrIgnoreAdapterOfSchemasData = new EntityInsertionAdapter<SchemasData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Uses the same columns, id handling and binding as the replace adapter; only the conflict
        // clause differs.
        return "INSERT OR IGNORE INTO `schema_data_table` (`schema_id`,`schema_name`,`schemaRegistery_ID`,`SchemaString`,`schema_holder`,`endpoint_URL`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final SchemasData value) {
        stmt.bindLong(1, value.getId());
        if (value.getSchemaName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSchemaName());
        }
        stmt.bindLong(3, value.getSchemaRegistryID());
        if (value.getSchemaString() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSchemaString());
        }
        if (value.getSchemaHolder() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSchemaHolder());
        }
        if (value.getURL() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getURL());
        }
      }
    };
    this.__insertOrAbortAdapterOfSchemasData = new EntityInsertionAdapter<SchemasData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR ABORT INTO `schema_data_table` (`schema_id`,`schema_name`,`schemaRegistery_ID`,`SchemaString`,`schema_holder`,`endpoint_URL`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final SchemasData value) {
        stmt.bindLong(1, value.getId());
        if (value.getSchemaName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSchemaName());
        }
        stmt.bindLong(3, value.getSchemaRegistryID());
        if (value.getSchemaString() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSchemaString());
        }
        if (value.getSchemaHolder() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSchemaHolder());
        }
        if (value.getURL() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getURL());
        }
      }
    };
    this.__deletionAdapterOfSchemasData = new EntityDeletionOrUpdateAdapter<SchemasData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only the primary key is bound, so deletion matches on schema_id alone and the entity's
        // other fields play no part.
        return "DELETE FROM `schema_data_table` WHERE `schema_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final SchemasData value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSchemasData = new EntityDeletionOrUpdateAdapter<SchemasData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE OR ABORT `schema_data_table` SET `schema_id` = ?,`schema_name` = ?,`schemaRegistery_ID` = ?,`SchemaString` = ?,`schema_holder` = ?,`endpoint_URL` = ? WHERE `schema_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final SchemasData value) {
        stmt.bindLong(1, value.getId());
        if (value.getSchemaName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSchemaName());
        }
        stmt.bindLong(3, value.getSchemaRegistryID());
        if (value.getSchemaString() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSchemaString());
        }
        if (value.getSchemaHolder() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSchemaHolder());
        }
        if (value.getURL() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getURL());
        }
        // Parameter 7 is the WHERE key and repeats the id. For an entity with id 5, both parameter
        // 1 and parameter 7 are 5, so only row 5 changes and its schema_id keeps the same value.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM schema_data_table";
        return _query;
      }
    };
  }

  @Override
  public Object insert2(final SchemasData list,
      final Continuation<? super Long> continuation) throws Exception {
    // Passing true runs the callable in a Room transaction context. The returned id reaches the
    // caller through the continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() {
        __db.beginTransaction();
        try {
          // insertAndReturnId returns the new row id. Under OR ABORT, a unique conflict throws
          // instead, so setTransactionSuccessful is skipped and nothing is written.
          final Long _result = __insertOrAbortAdapterOfSchemasData.insertAndReturnId(list);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final SchemasData schema,
      final Continuation<? super Unit> continuation) throws Exception {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        __db.beginTransaction();
        try {
          // The changed-row count from handle is dropped, so callers of this overload learn only
          // whether the update succeeded or threw.
          __updateAdapterOfSchemasData.handle(schema);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public int deleteList(List<? extends SchemasData> schemas) {
    // Room check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete-by-id once for each entity and sums the changed rows. Ids
      // with no stored row add 0, so an empty list returns 0.
      _total +=__deletionAdapterOfSchemasData.handleMultiple(schemas);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEvent(SchemasData schema) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The deleted-row count is discarded, so deleting an absent id is not an error.
      __deletionAdapterOfSchemasData.handle(schema);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(SchemasData list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Under OR REPLACE, a conflict replaces the existing row rather than failing. The id
      // returned is that of the row just inserted.
      long _result = __insertionAdapterOfSchemasData.insertAndReturnId(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(SchemasData schema) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows the id-matched update changed: 1 when schema_id exists,
      // 0 when it does not.
      _total +=__updateAdapterOfSchemasData.handle(schema);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction. This returns it to the shared slot even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Returns how many rows were removed, which is 0 for an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Cursor rawQuery(SupportSQLiteQuery simpleSQLiteQuery) {
    // Runs the caller's query as given, with no transaction. The caller owns the returned cursor
    // and must close it.
    return __db.query(simpleSQLiteQuery);
  }

  @Override
  public Object getSchema(final String url, final String className,
      final Continuation<? super SchemasData> continuation) throws Exception {
    // The lookup uses =, so a null url or className binds NULL and matches no row; in that case
    // the result is null.
    final String _sql = "SELECT * FROM schema_data_table WHERE endpoint_URL=? and schema_name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    _argIndex = 2;
    if (className == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, className);
    }
    // Passing false makes this a plain read, with no transaction opened around it.
    return CoroutinesRoom.execute(__db, false, new Callable<SchemasData>() {
      @Override
      public SchemasData call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "schema_id");
          final int _cursorIndexOfSchemaName = CursorUtil.getColumnIndexOrThrow(_cursor, "schema_name");
          final int _cursorIndexOfSchemaRegistryID = CursorUtil.getColumnIndexOrThrow(_cursor, "schemaRegistery_ID");
          final int _cursorIndexOfSchemaString = CursorUtil.getColumnIndexOrThrow(_cursor, "SchemaString");
          final int _cursorIndexOfSchemaHolder = CursorUtil.getColumnIndexOrThrow(_cursor, "schema_holder");
          final int _cursorIndexOfURL = CursorUtil.getColumnIndexOrThrow(_cursor, "endpoint_URL");
          final SchemasData _result;
          // Only the first row is read. The unique index on (endpoint_URL, schema_name) allows at
          // most one match when both arguments are non-null.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpSchemaName;
            _tmpSchemaName = _cursor.getString(_cursorIndexOfSchemaName);
            final int _tmpSchemaRegistryID;
            _tmpSchemaRegistryID = _cursor.getInt(_cursorIndexOfSchemaRegistryID);
            final String _tmpSchemaString;
            _tmpSchemaString = _cursor.getString(_cursorIndexOfSchemaString);
            final String _tmpSchemaHolder;
            _tmpSchemaHolder = _cursor.getString(_cursorIndexOfSchemaHolder);
            final String _tmpURL;
            _tmpURL = _cursor.getString(_cursorIndexOfURL);
            _result = new SchemasData(_tmpId,_tmpSchemaName,_tmpSchemaRegistryID,_tmpSchemaString,_tmpSchemaHolder,_tmpURL);
          } else {
            // When no row matches, the continuation receives null.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor and the pooled query object are both released here once the callable
          // finishes, whether or not reading threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public List<Long> insertAll(List<? extends SchemasData> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one id per input entity, in input order. Under OR IGNORE, a conflicting entity is
      // skipped and its slot holds -1, while the other entities are still inserted.
      List<Long> _result = __insertOrIgnoreAdapterOfSchemasData.insertAndReturnIdsList(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
