package com.ralrilin.selvarex_monitoring.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements FoundationOtaEventDao over the FoundationOtaEvents table, in the form Room's compiler
 * writes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FoundationOtaEventDao_Impl implements FoundationOtaEventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FoundationOtaEvent> __insertionAdapterOfFoundationOtaEvent;

  private final EntityDeletionOrUpdateAdapter<FoundationOtaEvent> __deletionAdapterOfFoundationOtaEvent;

  public FoundationOtaEventDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFoundationOtaEvent = new EntityInsertionAdapter<FoundationOtaEvent>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FoundationOtaEvents` (`id`,`type`,`createTimeStamp`,`details`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final FoundationOtaEvent value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getType());
        stmt.bindLong(3, value.getCreateTimeStamp());
        if (value.getDetails() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDetails());
        }
      }
    };
    this.__deletionAdapterOfFoundationOtaEvent = new EntityDeletionOrUpdateAdapter<FoundationOtaEvent>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `FoundationOtaEvents` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final FoundationOtaEvent value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insertEvents(final List<FoundationOtaEvent> events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFoundationOtaEvent.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEvents(final List<FoundationOtaEvent> events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFoundationOtaEvent.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FoundationOtaEvent> getEvents(final int limit) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FoundationOtaEvents LIMIT ?", 1);
    _statement.bindLong(1, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCreateTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createTimeStamp");
      final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
      final List<FoundationOtaEvent> _result = new ArrayList<FoundationOtaEvent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new FoundationOtaEvent(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfType),
            _cursor.getLong(_cursorIndexOfCreateTimeStamp),
            _cursor.isNull(_cursorIndexOfDetails) ? null : _cursor.getString(_cursorIndexOfDetails)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
