/*
 * Stores and reads BackupBlueprintField rows through a Room database, mapping each entity's nine
 * properties to table columns and back. The constructor builds two insertion adapters, one that
 * replaces conflicting rows and one that ignores them. It also builds a delete adapter and an
 * update adapter, both keyed on id, plus two shared statements for clearing the whole table and
 * for resetting every error message. Writes run inside begin/setTransactionSuccessful/end blocks,
 * so an exception rolls the work back. Reads bind a pooled RoomSQLiteQuery, look up cursor columns
 * by name, and close the cursor and release the query in finally.
 */
package com.ralrilin.blueprint.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrilin.elrarex.models.device_template.BackupBlueprintField;

import java.util.ArrayList;
import java.util.List;

public final class BackupBlueprintFieldDao_Impl extends BackupBlueprintFieldDao {
  /**
   * The one database that every adapter, shared statement and query in this class is built on and
   * runs against.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE adapter, used by updateRecords, insert and insertOrReplace, so those three
   * overwrite a conflicting row instead of failing.
   */
  private final EntityInsertionAdapter<BackupBlueprintField> __insertionAdapterOfBackupBlueprintField;

  /**
   * INSERT OR IGNORE adapter, used by insertOrIgnore and insertAll, so a conflicting row is left
   * as it was.
   */
  private final EntityInsertionAdapter<BackupBlueprintField> __insertionAdapterOfBackupBlueprintField_1;

  /**
   * Deletes by id alone; used by deleteList and deleteEvent.
   */
  private final EntityDeletionOrUpdateAdapter<BackupBlueprintField> __deletionAdapterOfBackupBlueprintField;

  /**
   * Rewrites every column of the row matched by id; used by updateEvent and updateEntity.
   */
  private final EntityDeletionOrUpdateAdapter<BackupBlueprintField> __updateAdapterOfBackupBlueprintField;

  /**
   * Pooled statement that empties the table; acquired and released by deleteAll.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Pooled statement that blanks every error message; acquired and released by clearBackupFields.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearBackupFields;

  public BackupBlueprintFieldDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBackupBlueprintField = new EntityInsertionAdapter<BackupBlueprintField>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity whose id is still 0 is
        // written with a NULL id rather than 0, while any other id is written unchanged. With OR
        // REPLACE, a row that breaks a uniqueness rule is deleted and the new one is inserted.
        return "INSERT OR REPLACE INTO `BackupBlueprintField` (`name_of_field`,`value`,`type`,`section`,`processor`,`locked`,`clazz`,`id`,`field_error_message`) VALUES (?,?,?,?,?,?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final BackupBlueprintField value) {
        // Placeholders 1 to 9 follow the column list order above. Each nullable property is
        // checked first and bound as NULL, because bindString and bindLong take non-null values.
        if (value.getName_of_field() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName_of_field());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          // The Integer type is widened to a long for binding. A null type never reaches this
          // line.
          stmt.bindLong(3, value.getType());
        }
        if (value.getSection() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSection());
        }
        if (value.getProcessor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProcessor());
        }
        final Integer _tmp;
        // locked is three-valued: null stays NULL, true is stored as 1 and false as 0.
        if (value.getLocked() == null) {
          _tmp = null;
        } else {
          _tmp = value.getLocked() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        if (value.getClazz() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getClazz());
        }
        // id is bound without a null check. The nullif in the query decides whether a 0 is kept.
        stmt.bindLong(8, value.getId());
        if (value.getField_error_message() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getField_error_message());
        }
      }
    };
    this.__insertionAdapterOfBackupBlueprintField_1 = new EntityInsertionAdapter<BackupBlueprintField>(__db) {
      @Override
      public String createQuery() {
        // Same columns and nullif handling as the REPLACE adapter. On a conflict, SQLite skips
        // this row and keeps the existing one.
        return "INSERT OR IGNORE INTO `BackupBlueprintField` (`name_of_field`,`value`,`type`,`section`,`processor`,`locked`,`clazz`,`id`,`field_error_message`) VALUES (?,?,?,?,?,?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final BackupBlueprintField value) {
        // Binding is identical to the REPLACE adapter, so both insert modes store the same column
        // values for an entity.
        if (value.getName_of_field() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName_of_field());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getType());
        }
        if (value.getSection() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSection());
        }
        if (value.getProcessor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProcessor());
        }
        final Integer _tmp;
        if (value.getLocked() == null) {
          _tmp = null;
        } else {
          _tmp = value.getLocked() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        if (value.getClazz() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getClazz());
        }
        stmt.bindLong(8, value.getId());
        if (value.getField_error_message() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getField_error_message());
        }
      }
    };
    this.__deletionAdapterOfBackupBlueprintField = new EntityDeletionOrUpdateAdapter<BackupBlueprintField>(__db) {
      @Override
      public String createQuery() {
        // Only the id is used to find the row. Every other property of the passed entity is
        // ignored.
        return "DELETE FROM `BackupBlueprintField` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final BackupBlueprintField value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfBackupBlueprintField = new EntityDeletionOrUpdateAdapter<BackupBlueprintField>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 9 set the columns, including id itself, and parameter 10 selects the
        // row. OR ABORT undoes this one statement if it breaks a constraint.
        return "UPDATE OR ABORT `BackupBlueprintField` SET `name_of_field` = ?,`value` = ?,`type` = ?,`section` = ?,`processor` = ?,`locked` = ?,`clazz` = ?,`id` = ?,`field_error_message` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final BackupBlueprintField value) {
        // Null handling and column order match the insertion adapters, so an updated row reads
        // back the same way as an inserted one.
        if (value.getName_of_field() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName_of_field());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getType());
        }
        if (value.getSection() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSection());
        }
        if (value.getProcessor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProcessor());
        }
        final Integer _tmp;
        if (value.getLocked() == null) {
          _tmp = null;
        } else {
          _tmp = value.getLocked() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        if (value.getClazz() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getClazz());
        }
        // id is not passed through nullif here, so an id of 0 is written and compared as a literal
        // 0.
        stmt.bindLong(8, value.getId());
        if (value.getField_error_message() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getField_error_message());
        }
        // The same id fills the WHERE clause, so the row keeps its key and only the other columns
        // change.
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of the table is removed.
        final String _query = "DELETE FROM BackupBlueprintField";
        return _query;
      }
    };
    this.__preparedStmtOfClearBackupFields = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets field_error_message to NULL on every row and leaves every other column untouched.
        final String _query = "UPDATE BackupBlueprintField SET field_error_message = NULL";
        return _query;
      }
    };
  }

  @Override
  public void updateRecords(final List<? extends BackupBlueprintField> backupBlueprintFields) {
    // All items go through the REPLACE adapter in one transaction, so the list is written
    // completely or not at all. An empty list commits with no change.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBackupBlueprintField.insert(backupBlueprintFields);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the deletion adapter over every item of the list.
  @Override
  public int deleteList(final List<? extends BackupBlueprintField> list) {
    // Accumulates the deleted-row count that handleMultiple adds up over the list. An item whose
    // id matches no row adds 0, e.g. three items with two matches returns 2.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfBackupBlueprintField.handleMultiple(list);
      __db.setTransactionSuccessful();
      // The count is returned before the finally block ends, and so commits, the transaction.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Resets the stored error message of every field.
  @Override
  public void clearBackupFields() {
    __db.assertNotSuspendingTransaction();
    // The pooled statement is taken before the transaction starts. The finally block gives it back
    // even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearBackupFields.acquire();
    __db.beginTransaction();
    try {
      // The changed-row count is discarded, so the caller cannot tell how many messages were
      // cleared.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearBackupFields.release(_stmt);
    }
  }

  @Override
  public BackupBlueprintField getBackupField(final String field_name) {
    // Exact match on name_of_field. A null field_name binds NULL, and "= NULL" matches no row in
    // SQL, so the method then returns null.
    final String _sql = "SELECT * FROM BackupBlueprintField WHERE name_of_field= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (field_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, field_name);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is read here, on the calling thread, with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before reading any row. getColumnIndexOrThrow
      // throws if the table lacks one of these columns.
      final int _cursorIndexOfNameOfField = CursorUtil.getColumnIndexOrThrow(_cursor, "name_of_field");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSection = CursorUtil.getColumnIndexOrThrow(_cursor, "section");
      final int _cursorIndexOfProcessor = CursorUtil.getColumnIndexOrThrow(_cursor, "processor");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfClazz = CursorUtil.getColumnIndexOrThrow(_cursor, "clazz");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFieldErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "field_error_message");
      final BackupBlueprintField _result;
      // Only the first row is read. If several rows share the name, which one comes back depends
      // on the unsorted row order.
      if(_cursor.moveToFirst()) {
        final String _tmpName_of_field;
        _tmpName_of_field = _cursor.getString(_cursorIndexOfNameOfField);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final Integer _tmpType;
        // getInt returns 0 for a NULL cell, so isNull is checked first to keep a missing type as
        // null.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        final String _tmpSection;
        _tmpSection = _cursor.getString(_cursorIndexOfSection);
        final String _tmpProcessor;
        _tmpProcessor = _cursor.getString(_cursorIndexOfProcessor);
        final Boolean _tmpLocked;
        final Integer _tmp;
        // locked decodes back to a Boolean: NULL gives null, 0 gives false, and any other integer
        // gives true, e.g. 2 gives true.
        if (_cursor.isNull(_cursorIndexOfLocked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfLocked);
        }
        if (_tmp == null) {
          _tmpLocked = null;
        } else {
          _tmpLocked = _tmp != 0;
        }
        final String _tmpClazz;
        _tmpClazz = _cursor.getString(_cursorIndexOfClazz);
        final long _tmpId;
        // id is read as a primitive long.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpField_error_message;
        _tmpField_error_message = _cursor.getString(_cursorIndexOfFieldErrorMessage);
        _result = new BackupBlueprintField(_tmpName_of_field,_tmpValue,_tmpType,_tmpSection,_tmpProcessor,_tmpLocked,_tmpClazz,_tmpId,_tmpField_error_message);
      } else {
        // No matching row yields null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is returned to the pool, and both happen on every
      // exit path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BackupBlueprintField> getAllBackupFields() {
    final String _sql = "SELECT * FROM BackupBlueprintField";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNameOfField = CursorUtil.getColumnIndexOrThrow(_cursor, "name_of_field");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSection = CursorUtil.getColumnIndexOrThrow(_cursor, "section");
      final int _cursorIndexOfProcessor = CursorUtil.getColumnIndexOrThrow(_cursor, "processor");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfClazz = CursorUtil.getColumnIndexOrThrow(_cursor, "clazz");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFieldErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "field_error_message");
      // The list is sized to the row count. An empty table yields an empty list, never null.
      final List<BackupBlueprintField> _result = new ArrayList<BackupBlueprintField>(_cursor.getCount());
      // moveToNext starts from before the first row, so each row is visited once in cursor order.
      while(_cursor.moveToNext()) {
        final BackupBlueprintField _item;
        final String _tmpName_of_field;
        _tmpName_of_field = _cursor.getString(_cursorIndexOfNameOfField);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        final String _tmpSection;
        _tmpSection = _cursor.getString(_cursorIndexOfSection);
        final String _tmpProcessor;
        _tmpProcessor = _cursor.getString(_cursorIndexOfProcessor);
        final Boolean _tmpLocked;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfLocked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfLocked);
        }
        if (_tmp == null) {
          _tmpLocked = null;
        } else {
          // Same decoding as in getBackupField: any non-zero stored value becomes true.
          _tmpLocked = _tmp != 0;
        }
        final String _tmpClazz;
        _tmpClazz = _cursor.getString(_cursorIndexOfClazz);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpField_error_message;
        _tmpField_error_message = _cursor.getString(_cursorIndexOfFieldErrorMessage);
        _item = new BackupBlueprintField(_tmpName_of_field,_tmpValue,_tmpType,_tmpSection,_tmpProcessor,_tmpLocked,_tmpClazz,_tmpId,_tmpField_error_message);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getBackupFieldNames() {
    // Returns the field_error_message column, not name_of_field, keeping only rows whose message
    // is neither NULL nor the empty string. Repeated messages appear once per row.
    final String _sql = "SELECT field_error_message FROM BackupBlueprintField WHERE field_error_message NOT NULL AND field_error_message <> ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is the only column the query selects.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteEvent(final BackupBlueprintField item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of deleted rows, but that count is dropped here.
      __deletionAdapterOfBackupBlueprintField.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final BackupBlueprintField item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the REPLACE adapter, so insert and insertOrReplace behave the same. The result is the
      // row id produced by the insert.
      final long _result = __insertionAdapterOfBackupBlueprintField.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Shares the acquire-before-begin, release-after-end order used by clearBackupFields.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows were removed, e.g. 0 for an already empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public long insertOrIgnore(final BackupBlueprintField blueprintField) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Goes through the IGNORE adapter, so an existing conflicting row is kept unchanged.
      final long _result = __insertionAdapterOfBackupBlueprintField_1.insertAndReturnId(blueprintField);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrReplace(final BackupBlueprintField item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same adapter and call as insert. Both methods are kept because both are overridden from
      // the DAO.
      final long _result = __insertionAdapterOfBackupBlueprintField.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateEvent(final BackupBlueprintField item) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is the number of rows whose id equals item's id. It is 0 when none does, and
      // nothing is inserted in that case.
      _total +=__updateAdapterOfBackupBlueprintField.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same statement and result as updateEvent: the number of rows whose id matched.
   */
  @Override
  public int updateEntity(final BackupBlueprintField blueprintField) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfBackupBlueprintField.handle(blueprintField);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final BackupBlueprintField field) {
    // There is no assertNotSuspendingTransaction here, unlike the other writes. Every statement
    // the parent class's upsert issues joins this one transaction and commits or rolls back
    // together.
    __db.beginTransaction();
    try {
      super.upsert(field);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Cursor rawQuery(final SupportSQLiteQuery query) {
    // Runs the caller's query outside any transaction and hands back the open cursor. The caller
    // then owns the cursor and must close it.
    return __db.query(query);
  }

  @Override
  public List<Long> insertAll(final List<? extends BackupBlueprintField> appUsage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the IGNORE adapter for every item in one transaction. It returns one row id per input
      // item, in list order.
      final List<Long> _result = __insertionAdapterOfBackupBlueprintField_1.insertAndReturnIdsList(appUsage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
