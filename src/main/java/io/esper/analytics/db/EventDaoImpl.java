/*
 * Carries out reads and writes on the Events table for the BaseEventDao contract. The constructor
 * builds reusable statement adapters. Each adapter binds an EventEntity's nine fields in one fixed
 * column order and turns event type, severity and the event-data map into text through one shared
 * EventConverters. Every write method opens a transaction, runs an adapter or shared statement,
 * marks success and ends the transaction in finally, so a throw rolls the write back. getEvents
 * and countAll bind into a pooled RoomSQLiteQuery and release cursor and query in finally.
 */
package io.esper.analytics.db;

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

import io.esper.analytics.models.EventType;
import io.esper.analytics.models.LogSeverity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class EventDaoImpl extends BaseEventDao {
  /**
   * Every adapter and shared statement below is tied to this database, and all transactions are
   * begun and ended on it.
   */
  private final RoomDatabase __db;

  /**
   * One converter instance serves every adapter and getEvents, so a value reads back through the
   * same string form it was written in.
   */
  private final EventConverters converters = new EventConverters();

  /**
   * INSERT OR REPLACE adapter, used by insert, insertOrReplace and updateRecords.
   */
  private final EntityInsertionAdapter<EventEntity> insertionAdapter;

  /**
   * INSERT OR IGNORE adapter, used by insertOrIgnore and insertAll.
   */
  private final EntityInsertionAdapter<EventEntity> insertOrIgnoreAdapter;

  private final EntityDeletionOrUpdateAdapter<EventEntity> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<EventEntity> updateAdapter;

  private final SharedSQLiteStatement deleteBeforeIdStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public EventDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh AUTOINCREMENT id,
        // while a non-zero id that already exists makes OR REPLACE delete the old row and write
        // this one. Example: with 7 the largest id ever used, id 0 becomes row 8, and id 7
        // overwrites row 7.
        return "INSERT OR REPLACE INTO `Events` (`timestamp`,`tag`,`feature`,`subFeature`,`eventType`,`eventData`,`eventName`,`id`,`logSeverity`) VALUES (?,?,?,?,?,?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        // Bind positions 1 to 9 follow the column list in createQuery; moving a column there means
        // renumbering every bind here.
        stmt.bindLong(1, value.getTimestamp());
        if (value.getTag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTag());
        }
        if (value.getFeature() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFeature());
        }
        if (value.getSubFeature() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubFeature());
        }
        // A null from a converter binds SQL NULL; eventType and logSeverity are NOT NULL with no
        // default, so under REPLACE the statement then aborts with a constraint error.
        final String _tmp;
        _tmp = converters.eventTypeToString(value.getEventType());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = converters.mapToJson(value.getEventData());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getEventName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEventName());
        }
        // Bound as a plain long; the nullif in the SQL is what maps 0 to a new id.
        stmt.bindLong(8, value.getId());
        final String _tmp_2;
        _tmp_2 = converters.logSeverityToString(value.getLogSeverity());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
      }
    };
    this.insertOrIgnoreAdapter = new EntityInsertionAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // Same columns and id rule as the replacing adapter, but a row whose id already exists is
        // left untouched and the insert reports -1. Under IGNORE, a NULL in a NOT NULL column also
        // skips the row instead of throwing.
        return "INSERT OR IGNORE INTO `Events` (`timestamp`,`tag`,`feature`,`subFeature`,`eventType`,`eventData`,`eventName`,`id`,`logSeverity`) VALUES (?,?,?,?,?,?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        // Binding is identical to the replacing adapter and to the update adapter; changing one
        // column mapping means changing all three bind methods.
        stmt.bindLong(1, value.getTimestamp());
        if (value.getTag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTag());
        }
        if (value.getFeature() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFeature());
        }
        if (value.getSubFeature() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubFeature());
        }
        final String _tmp;
        _tmp = converters.eventTypeToString(value.getEventType());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = converters.mapToJson(value.getEventData());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getEventName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEventName());
        }
        stmt.bindLong(8, value.getId());
        final String _tmp_2;
        _tmp_2 = converters.logSeverityToString(value.getLogSeverity());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // Only id is matched, so the other fields of the passed entity play no part in the delete.
        return "DELETE FROM `Events` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // Columns 1 to 9 are bound as in the insert adapters, and the key is bound again as 10, so
        // the row with the entity's id is rewritten in place. An id with no row changes nothing
        // and counts 0. OR ABORT makes a constraint failure undo this statement and throw.
        return "UPDATE OR ABORT `Events` SET `timestamp` = ?,`tag` = ?,`feature` = ?,`subFeature` = ?,`eventType` = ?,`eventData` = ?,`eventName` = ?,`id` = ?,`logSeverity` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        stmt.bindLong(1, value.getTimestamp());
        if (value.getTag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTag());
        }
        if (value.getFeature() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFeature());
        }
        if (value.getSubFeature() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubFeature());
        }
        final String _tmp;
        _tmp = converters.eventTypeToString(value.getEventType());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = converters.mapToJson(value.getEventData());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getEventName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEventName());
        }
        stmt.bindLong(8, value.getId());
        final String _tmp_2;
        _tmp_2 = converters.logSeverityToString(value.getLogSeverity());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        // Same id as position 8, which keeps the key unchanged while the WHERE clause finds the
        // row.
        stmt.bindLong(10, value.getId());
      }
    };
    this.deleteBeforeIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Inclusive bound, pairing with the exclusive id > ? in getEvents. A batch read after id N
        // and then deleted up to its last id leaves the next read starting right after that batch.
        final String _query = "DELETE from Events where id <= ? ";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Events";
        return _query;
      }
    };
  }

  /**
   * Writes the whole list with INSERT OR REPLACE in one transaction. Entries with id 0 get new
   * rows, existing ids are overwritten, and any failure rolls back the entire list.
   */
  @Override
  public void updateRecords(List<? extends EventEntity> events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      insertionAdapter.insert(events);
      // Skipped when the insert throws, so endTransaction rolls back instead of committing; every
      // write method below follows this order.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteList(List<? extends EventEntity> events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple adds up the rows deleted for each entity, so ids absent from the table add
      // 0; three entities with one missing return 2.
      _total += deletionAdapter.handleMultiple(events);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEventsBefore(int id) {
    __db.assertNotSuspendingTransaction();
    // The one shared compiled statement is bound before the transaction and released in finally,
    // so the next caller can acquire it again. Example: id 5 removes ids 1 to 5 and keeps 6
    // onward.
    final SupportSQLiteStatement _stmt = deleteBeforeIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      deleteBeforeIdStatement.release(_stmt);
    }
  }

  @Override
  public List<EventEntity> getEvents(int id, int limit) {
    // Pages forward by key: rows with an id strictly greater than the given id, lowest first, at
    // most limit of them. With ids 1 to 10, getEvents(0, 3) returns 1, 2, 3 and getEvents(3, 3)
    // returns 4, 5, 6; SQLite treats a negative limit as no limit.
    final String _sql = "SELECT * from Events where id > ? ORDER BY id ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * gives no column order to rely on, so each index is looked up by name once before
      // the loop; a missing column throws rather than reading the wrong field.
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature");
      final int _cursorIndexOfSubFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "subFeature");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
      final int _cursorIndexOfEventData = CursorUtil.getColumnIndexOrThrow(_cursor, "eventData");
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLogSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "logSeverity");
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntity _item;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final String _tmpFeature;
        _tmpFeature = _cursor.getString(_cursorIndexOfFeature);
        final String _tmpSubFeature;
        _tmpSubFeature = _cursor.getString(_cursorIndexOfSubFeature);
        final EventType _tmpEventType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfEventType);
        // Stored strings go back through the same converters used for binding, so a value written
        // by an adapter reads back as the same enum or map.
        _tmpEventType = converters.stringToEventType(_tmp);
        final Map<String, String> _tmpEventData;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfEventData);
        _tmpEventData = converters.jsonToMap(_tmp_1);
        final String _tmpEventName;
        _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final LogSeverity _tmpLogSeverity;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfLogSeverity);
        _tmpLogSeverity = converters.stringToLogSeverity(_tmp_2);
        _item = new EventEntity(_tmpTimestamp,_tmpTag,_tmpFeature,_tmpSubFeature,_tmpEventType,_tmpEventData,_tmpEventName,_tmpId,_tmpLogSeverity);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are both released even when mapping a row throws; the query object
      // returns to a shared pool and must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countAll() {
    // id is the primary key, so counting distinct ids gives the number of rows.
    final String _sql = "SELECT COUNT(DISTINCT id) from Events";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // The 0 fallback only matters if the cursor comes back empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteEvent(EventEntity event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by id only; a missing id is not an error, and the caller gets no count back.
      deletionAdapter.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    __db.beginTransaction();
    try {
      // Returns how many rows were removed, 0 for an empty table; unlike clearAllTables in the
      // database class, no checkpoint or VACUUM follows.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public long insert(EventEntity event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned or kept; insert and insertOrReplace run the same
      // statement and behave the same.
      final long _result = insertionAdapter.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrIgnore(EventEntity event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns -1 when the row was ignored, for example because its id already exists.
      final long _result = insertOrIgnoreAdapter.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrReplace(EventEntity event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = insertionAdapter.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateEvent(EventEntity event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Returns 1 when the row with the entity's id was rewritten and 0 when no such row exists;
      // updateEntity below runs the same statement.
      _total += updateAdapter.handle(event);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateEntity(EventEntity event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += updateAdapter.handle(event);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Cursor rawQuery(SupportSQLiteQuery rawQuery) {
    // Runs caller-supplied SQL with no transaction here; the caller owns the returned cursor and
    // must close it.
    return __db.query(rawQuery);
  }

  @Override
  public void upsert(EventEntity event) {
    // Whatever the inherited upsert writes commits or rolls back together under this one outer
    // transaction.
    __db.beginTransaction();
    try {
      super.upsert(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(List<? extends EventEntity> event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One id per entity in input order, with -1 for each one ignored; a thrown error rolls back
      // every row of the list.
      final List<Long> _result = insertOrIgnoreAdapter.insertAndReturnIdsList(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
