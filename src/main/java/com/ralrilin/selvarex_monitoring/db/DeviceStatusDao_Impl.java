package com.ralrilin.selvarex_monitoring.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.selvarex.commons.models.DeviceStatusEntity;

import java.util.List;

/**
 * Implements DeviceStatusDao over the DeviceStatus table, in the form Room's compiler writes. Every
 * write runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceStatusDao_Impl implements DeviceStatusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeviceStatusEntity> __insertionAdapterOfDeviceStatusEntity;

  private final EntityInsertionAdapter<DeviceStatusEntity> __insertOrIgnoreAdapterOfDeviceStatusEntity;

  private final EntityDeletionOrUpdateAdapter<DeviceStatusEntity> __deletionAdapterOfDeviceStatusEntity;

  private final EntityDeletionOrUpdateAdapter<DeviceStatusEntity> __updateAdapterOfDeviceStatusEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DeviceStatusDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceStatusEntity = new InsertAdapter(__db, "REPLACE");
    this.__insertOrIgnoreAdapterOfDeviceStatusEntity = new InsertAdapter(__db, "IGNORE");
    this.__deletionAdapterOfDeviceStatusEntity = new EntityDeletionOrUpdateAdapter<DeviceStatusEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `DeviceStatus` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final DeviceStatusEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfDeviceStatusEntity = new EntityDeletionOrUpdateAdapter<DeviceStatusEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE OR ABORT `DeviceStatus` SET `key` = ?,`value` = ?,`valueType` = ?,`type` = ?,`modifiedTime` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final DeviceStatusEntity value) {
        InsertAdapter.bindColumns(stmt, value);
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM DeviceStatus";
      }
    };
  }

  private static final class InsertAdapter extends EntityInsertionAdapter<DeviceStatusEntity> {
    private final String conflict;

    InsertAdapter(RoomDatabase db, String conflict) {
      super(db);
      this.conflict = conflict;
    }

    @Override
    @NonNull
    public String createQuery() {
      return "INSERT OR " + conflict + " INTO `DeviceStatus` (`key`,`value`,`valueType`,`type`,`modifiedTime`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
    }

    @Override
    public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final DeviceStatusEntity value) {
      bindColumns(stmt, value);
    }

    static void bindColumns(final SupportSQLiteStatement stmt, final DeviceStatusEntity value) {
      stmt.bindString(1, value.getKey());
      stmt.bindString(2, value.getValue());
      stmt.bindString(3, value.getValueType().name());
      stmt.bindLong(4, value.getType());
      stmt.bindLong(5, value.getModifiedTime());
      stmt.bindLong(6, value.getId());
    }
  }

  @Override
  public long insertStatus(final DeviceStatusEntity status) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfDeviceStatusEntity.insertAndReturnId(status);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertStatuses(final List<DeviceStatusEntity> statuses) {
    return insertAll(statuses);
  }

  @Override
  public List<Long> insertAll(final List<? extends DeviceStatusEntity> stats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfDeviceStatusEntity.insertAndReturnIdsList(stats);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final DeviceStatusEntity stat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertOrIgnoreAdapterOfDeviceStatusEntity.insertAndReturnId(stat);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteList(final List<? extends DeviceStatusEntity> eventEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _total = __deletionAdapterOfDeviceStatusEntity.handleMultiple(eventEntities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEvent(final DeviceStatusEntity eventEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDeviceStatusEntity.handle(eventEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final DeviceStatusEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _result = __updateAdapterOfDeviceStatusEntity.handle(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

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

  @Override
  public Cursor rawQuery(final SupportSQLiteQuery query) {
    return __db.query(query);
  }
}
