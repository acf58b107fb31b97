/*
 * Stores BlueprintField objects as rows of the BlueprintField table and reads them back, using the
 * Room database handle given to the constructor. The constructor builds reusable insert, delete
 * and update adapters and three shared fixed statements. Each write method runs one of them inside
 * a transaction that commits only when the statement finishes without throwing. Read methods bind
 * their one argument and run a query on the calling thread. They build a new BlueprintField from
 * each cursor row by column name and always close the cursor and release the query, even on
 * failure.
 */
package com.ralrilin.blueprint.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.ralrilin.elrarex.models.device_template.BlueprintField;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class BlueprintFieldDaoImpl extends BlueprintFieldDao {
  /**
   * Every method below runs against this database, and every transaction below begins and ends on
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Conflicting inserts replace the existing row. updateRecords, insert and insertOrReplace all go
   * through this adapter.
   */
  private final androidx.room.EntityInsertionAdapter<BlueprintField> __insertionAdapterOfBlueprintField;

  /**
   * Binds exactly like the adapter above, but a conflicting insert leaves the existing row as it
   * was. insertOrIgnore and insertAll go through this adapter.
   */
  private final androidx.room.EntityInsertionAdapter<BlueprintField> __insertionAdapterOfBlueprintField_1;

  /**
   * Matches rows by id alone, so no other property of the passed object affects which row is
   * deleted.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<BlueprintField> __deletionAdapterOfBlueprintField;

  private final androidx.room.EntityDeletionOrUpdateAdapter<BlueprintField> __updateAdapterOfBlueprintField;

  /**
   * Each shared statement is compiled once and reused. Every use acquires it before the
   * transaction and releases it in a finally block, so a failed run cannot keep it checked out.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearFields;

  private final SharedSQLiteStatement __preparedStmtOfDeleteField;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BlueprintFieldDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBlueprintField = new androidx.room.EntityInsertionAdapter<BlueprintField>(__db) {
      @Override
      public String createQuery() {
        // nullif makes a bound id of 0 reach the table as SQL NULL rather than the number 0. For
        // example, id 0 is stored as NULL, while id 7 is stored as 7.
        return "INSERT OR REPLACE INTO `BlueprintField` (`name_of_field`,`value`,`type`,`section`,`processor`,`locked`,`clazz`,`id`,`field_error_message`) VALUES (?,?,?,?,?,?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlueprintField value) {
        // Placeholders are bound in the same order as the column list. Each property that is null
        // is bound as SQL NULL instead of being skipped, so the positions never shift.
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
        // Stores the nullable Boolean as an integer: true becomes 1, false becomes 0, and null
        // stays NULL. The read path reverses this mapping.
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
        // The id is a primitive, so it is always bound. A value of 0 is turned into NULL by the
        // nullif in the query.
        stmt.bindLong(8, value.getId());
        if (value.getField_error_message() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getField_error_message());
        }
      }
    };
    this.__insertionAdapterOfBlueprintField_1 = new androidx.room.EntityInsertionAdapter<BlueprintField>(__db) {
      @Override
      public String createQuery() {
        // If the row would violate a constraint, nothing is written. Room's insertAndReturnId then
        // reports -1 instead of a row id.
        return "INSERT OR IGNORE INTO `BlueprintField` (`name_of_field`,`value`,`type`,`section`,`processor`,`locked`,`clazz`,`id`,`field_error_message`) VALUES (?,?,?,?,?,?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlueprintField value) {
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
    this.__deletionAdapterOfBlueprintField = new androidx.room.EntityDeletionOrUpdateAdapter<BlueprintField>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `BlueprintField` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlueprintField value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfBlueprintField = new androidx.room.EntityDeletionOrUpdateAdapter<BlueprintField>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten from the object, including id, which is set to the same id it
        // is matched on. Fields that are null on the object overwrite stored values with NULL.
        return "UPDATE OR ABORT `BlueprintField` SET `name_of_field` = ?,`value` = ?,`type` = ?,`section` = ?,`processor` = ?,`locked` = ?,`clazz` = ?,`id` = ?,`field_error_message` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlueprintField value) {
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
        // The tenth placeholder is the WHERE id. If no row has this id, nothing is written and the
        // handle call returns 0.
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfClearFields = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every row loses its message. Afterwards, getErrorFields and
        // getFieldNames return empty lists.
        final String _query = "UPDATE BlueprintField SET field_error_message = NULL";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteField = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null name is bound as NULL, and "= NULL" is never true in SQL, so deleting with null
        // removes nothing.
        final String _query = "DELETE FROM BlueprintField WHERE name_of_field= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row in the table while keeping the table itself.
        final String _query = "DELETE FROM BlueprintField";
        return _query;
      }
    };
  }

  @Override
  public void updateRecords(final List<? extends BlueprintField> records) {
    // Room throws here if the call is made from inside a suspending transaction, before any
    // database work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All records are written in one transaction, so if one of them throws, none are kept.
      // Records that collide with existing rows replace them.
      __insertionAdapterOfBlueprintField.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      // If setTransactionSuccessful was never reached, ending the transaction rolls back
      // everything written inside it.
      __db.endTransaction();
    }
  }

  @Override
  public int deleteList(final List<? extends BlueprintField> records) {
    __db.assertNotSuspendingTransaction();
    int _result = 0;
    __db.beginTransaction();
    try {
      // The result is the total number of rows deleted across all records. For example, three
      // records where one id has no row return 2.
      _result += __deletionAdapterOfBlueprintField.handleMultiple(records);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearFields() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction, and the finally block releases it
    // only after the transaction has ended.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearFields.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearFields.release(_stmt);
    }
  }

  @Override
  public void deleteField(final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteField.acquire();
    // When name is null, this method deletes nothing, for the reason given on the statement's
    // query.
    if (name == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, name);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteField.release(_stmt);
    }
  }

  @Override
  public List<BlueprintField> getAllFields() {
    return queryFields("SELECT * FROM BlueprintField");
  }

  @Override
  public List<BlueprintField> getErrorFields() {
    // An error message counts only if it is neither NULL nor empty. For example, rows holding
    // NULL, '' and "bad" yield only the row with "bad".
    return queryFields("SELECT * FROM BlueprintField WHERE field_error_message NOT NULL AND field_error_message <> ''");
  }

  /**
   * This is the shared row mapper for the two parameterless list queries. The SQL must select
   * every BlueprintField column, or the column lookups below throw.
   */
  private List<BlueprintField> queryFields(final String _sql) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Room is asked not to copy the cursor and is given no cancellation signal, so the query runs
    // to completion on the calling thread.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A column missing from the
      // result makes the lookup throw instead of reading a wrong column.
      final int _cursorIndexOfNameOfField = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name_of_field");
      final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSection = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "section");
      final int _cursorIndexOfProcessor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "processor");
      final int _cursorIndexOfLocked = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfClazz = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clazz");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFieldErrorMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "field_error_message");
      // The list is sized from the row count, so an empty table gives an empty list, never null.
      final List<BlueprintField> _result = new ArrayList<BlueprintField>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlueprintField _item;
        final String _tmpName_of_field;
        _tmpName_of_field = _cursor.getString(_cursorIndexOfNameOfField);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final Integer _tmpType;
        // The type column is checked for NULL first, because getInt would read NULL as 0 and the
        // Integer could never be null.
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
        // Any nonzero stored value reads as true, so 1 and 2 both give true. 0 gives false, and
        // NULL gives null.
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
        // The id is read as a long with no NULL check, so a NULL id reads as 0.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpField_error_message;
        _tmpField_error_message = _cursor.getString(_cursorIndexOfFieldErrorMessage);
        // Constructor arguments follow the same order as the column list used by the insert
        // adapters.
        _item = new BlueprintField(_tmpName_of_field,_tmpValue,_tmpType,_tmpSection,_tmpProcessor,_tmpLocked,_tmpClazz,_tmpId,_tmpField_error_message);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BlueprintField getField(final String name) {
    // If several rows share the name, only the first row the cursor returns is mapped. A null name
    // matches no row.
    final String _sql = "SELECT * FROM BlueprintField WHERE name_of_field= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNameOfField = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name_of_field");
      final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSection = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "section");
      final int _cursorIndexOfProcessor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "processor");
      final int _cursorIndexOfLocked = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfClazz = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clazz");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFieldErrorMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "field_error_message");
      final BlueprintField _result;
      if(_cursor.moveToFirst()) {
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
          _tmpLocked = _tmp != 0;
        }
        final String _tmpClazz;
        _tmpClazz = _cursor.getString(_cursorIndexOfClazz);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpField_error_message;
        _tmpField_error_message = _cursor.getString(_cursorIndexOfFieldErrorMessage);
        _result = new BlueprintField(_tmpName_of_field,_tmpValue,_tmpType,_tmpSection,_tmpProcessor,_tmpLocked,_tmpClazz,_tmpId,_tmpField_error_message);
      } else {
        // The result is null when no row matches, so callers must check it before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getFieldNames() {
    // Returns the error message texts themselves, not field names, and only the ones that are
    // neither NULL nor empty.
    final String _sql = "SELECT field_error_message FROM BlueprintField WHERE field_error_message NOT NULL AND field_error_message <> ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // The single selected column is at index 0.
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
  public List<BlueprintField> getFieldsByKey(final String key) {
    // Filters by the processor column. A null key matches no row and gives an empty list.
    final String _sql = "SELECT * FROM BlueprintField WHERE processor= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNameOfField = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name_of_field");
      final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSection = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "section");
      final int _cursorIndexOfProcessor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "processor");
      final int _cursorIndexOfLocked = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfClazz = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clazz");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFieldErrorMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "field_error_message");
      final List<BlueprintField> _result = new ArrayList<BlueprintField>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlueprintField _item;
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
          _tmpLocked = _tmp != 0;
        }
        final String _tmpClazz;
        _tmpClazz = _cursor.getString(_cursorIndexOfClazz);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpField_error_message;
        _tmpField_error_message = _cursor.getString(_cursorIndexOfFieldErrorMessage);
        _item = new BlueprintField(_tmpName_of_field,_tmpValue,_tmpType,_tmpSection,_tmpProcessor,_tmpLocked,_tmpClazz,_tmpId,_tmpField_error_message);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _result = 0;
    __db.beginTransaction();
    try {
      // The result is the number of rows removed, which is 0 for an empty table.
      _result += _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<BlueprintField> getFieldsByName(final String section) {
    // Filters by the section column with exact equality. A null section gives an empty list.
    final String _sql = "SELECT * FROM BlueprintField WHERE section= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (section == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, section);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNameOfField = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name_of_field");
      final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSection = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "section");
      final int _cursorIndexOfProcessor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "processor");
      final int _cursorIndexOfLocked = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfClazz = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clazz");
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFieldErrorMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "field_error_message");
      final List<BlueprintField> _result = new ArrayList<BlueprintField>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlueprintField _item;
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
          _tmpLocked = _tmp != 0;
        }
        final String _tmpClazz;
        _tmpClazz = _cursor.getString(_cursorIndexOfClazz);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpField_error_message;
        _tmpField_error_message = _cursor.getString(_cursorIndexOfFieldErrorMessage);
        _item = new BlueprintField(_tmpName_of_field,_tmpValue,_tmpType,_tmpSection,_tmpProcessor,_tmpLocked,_tmpClazz,_tmpId,_tmpField_error_message);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getFieldValue(final String name) {
    // Selects only the value column of the first matching row.
    final String _sql = "SELECT value FROM BlueprintField WHERE name_of_field= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        // Null is returned both when no row matches and when the stored value is NULL, so callers
        // cannot tell the two cases apart from the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countField(final String name) {
    // COUNT(*) always produces one row, so the 0 below is used only if the cursor comes back with
    // none.
    final String _sql = "SELECT COUNT(*) FROM BlueprintField WHERE name_of_field= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteEvent(final BlueprintField field) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row whose id matches field.getId(). A missing row is not an error; it simply
      // deletes nothing.
      __deletionAdapterOfBlueprintField.handle(field);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Cursor rawQuery(final androidx.sqlite.db.SupportSQLiteQuery query) {
    // Runs the caller's query outside any transaction and without the suspension check. The caller
    // owns the returned cursor and must close it.
    return __db.query(query);
  }

  @Override
  public long insert(final BlueprintField record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id that Room reports for the write, which replaces any conflicting row.
      final long _result = __insertionAdapterOfBlueprintField.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrIgnore(final BlueprintField record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns -1 when a conflicting row already exists and nothing is inserted.
      final long _result = __insertionAdapterOfBlueprintField_1.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrReplace(final BlueprintField record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the REPLACE adapter, the same one that insert uses.
      final long _result = __insertionAdapterOfBlueprintField.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateEvent(final BlueprintField field) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns 1 if a row with this id was updated and 0 if none exists. An update that breaks a
      // constraint aborts and throws instead.
      _total +=__updateAdapterOfBlueprintField.handle(field);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateEntity(final BlueprintField record) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Runs the same update as updateEvent, with the same results.
      _total +=__updateAdapterOfBlueprintField.handle(record);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final BlueprintField record) {
    // Whatever the inherited upsert does runs as one transaction; database calls it makes join
    // this transaction rather than committing one by one.
    __db.beginTransaction();
    try {
      super.upsert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<? extends BlueprintField> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids come back in the same order as the records, with -1 for each record skipped because of
      // a conflict, all within one transaction.
      final List<Long> _result = __insertionAdapterOfBlueprintField_1.insertAndReturnIdsList(records);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
