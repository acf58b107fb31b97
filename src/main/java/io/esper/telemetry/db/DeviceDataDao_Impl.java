package io.esper.telemetry.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room's implementation of DeviceDataDao (this build runs no annotation processor): each query
 * method runs the SQL of its @Query with the values bound as parameters; the data column holds the
 * DeviceData as JSON through DeviceDataConverter.
 */
public final class DeviceDataDao_Impl extends DeviceDataDao {
  private static final String COLUMNS = "`createdTime`,`type`,`data`,`stringMeta`,`topic`,`id`,`synced`";

  private final RoomDatabase __db;

  private final DeviceDataConverter converter = new DeviceDataConverter();

  private final EntityInsertionAdapter<DeviceDataEntity> insertOrReplaceAdapter;

  private final EntityInsertionAdapter<DeviceDataEntity> insertOrIgnoreAdapter;

  private final EntityDeletionOrUpdateAdapter<DeviceDataEntity> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<DeviceDataEntity> updateAdapter;

  public DeviceDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.insertOrReplaceAdapter = new EntityInsertionAdapter<DeviceDataEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite assigns a fresh AUTOINCREMENT id.
        return "INSERT OR REPLACE INTO `DEVICE_DATA` (" + COLUMNS + ") VALUES (?,?,?,?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceDataEntity value) {
        bindEntity(stmt, value);
      }
    };
    this.insertOrIgnoreAdapter = new EntityInsertionAdapter<DeviceDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `DEVICE_DATA` (" + COLUMNS + ") VALUES (?,?,?,?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceDataEntity value) {
        bindEntity(stmt, value);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DeviceDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DEVICE_DATA` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceDataEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<DeviceDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `DEVICE_DATA` SET `createdTime` = ?,`type` = ?,`data` = ?,`stringMeta` = ?,`topic` = ?,`id` = ?,`synced` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceDataEntity value) {
        bindEntity(stmt, value);
        stmt.bindLong(8, value.getId());
      }
    };
  }

  private void bindEntity(SupportSQLiteStatement stmt, DeviceDataEntity value) {
    stmt.bindLong(1, value.getCreatedTime());
    stmt.bindLong(2, value.getType());
    final String _data = converter.toJson(value.getData());
    if (_data == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, _data);
    }
    if (value.getStringMeta() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getStringMeta());
    }
    stmt.bindString(5, value.getTopic());
    stmt.bindLong(6, value.getId());
    stmt.bindLong(7, value.getSynced() ? 1 : 0);
  }

  /** "(?,?,...)" with one placeholder per value; Room expands a list parameter the same way. */
  private static String placeholders(int count) {
    final StringBuilder _builder = new StringBuilder("(");
    for (int i = 0; i < count; i++) {
      _builder.append(i == 0 ? "?" : ",?");
    }
    return _builder.append(")").toString();
  }

  private List<DeviceDataEntity> queryEntities(String sql, Object[] args) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, new SimpleSQLiteQuery(sql, args), false, null);
    try {
      final int _createdTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _data = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _stringMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "stringMeta");
      final int _topic = CursorUtil.getColumnIndexOrThrow(_cursor, "topic");
      final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _synced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
      final List<DeviceDataEntity> _result = new ArrayList<DeviceDataEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new DeviceDataEntity(_cursor.getLong(_createdTime), _cursor.getInt(_type),
            converter.fromJson(_cursor.getString(_data)), _cursor.getString(_stringMeta),
            _cursor.getString(_topic), _cursor.getInt(_id), _cursor.getInt(_synced) != 0));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /** The first column of the first row, or null when there is no row or it holds NULL. */
  private Cursor queryFirst(String sql, Object... args) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, new SimpleSQLiteQuery(sql, args), false, null);
    if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
      return _cursor;
    }
    _cursor.close();
    return null;
  }

  private Long queryLong(String sql, Object... args) {
    final Cursor _cursor = queryFirst(sql, args);
    if (_cursor == null) {
      return null;
    }
    try {
      return _cursor.getLong(0);
    } finally {
      _cursor.close();
    }
  }

  private String queryString(String sql, Object... args) {
    final Cursor _cursor = queryFirst(sql, args);
    if (_cursor == null) {
      return null;
    }
    try {
      return _cursor.getString(0);
    } finally {
      _cursor.close();
    }
  }

  private int execute(String sql, Object... args) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement(sql);
    SimpleSQLiteQuery.bind(_stmt, args);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  private static Object[] withList(List<Integer> values, Object... before) {
    final Object[] _args = new Object[before.length + values.size()];
    System.arraycopy(before, 0, _args, 0, before.length);
    for (int i = 0; i < values.size(); i++) {
      _args[before.length + i] = values.get(i);
    }
    return _args;
  }

  @Override
  public long countAll() {
    final Long _count = queryLong("SELECT COUNT(*) FROM DEVICE_DATA");
    return _count == null ? 0L : _count;
  }

  @Override
  public List<DeviceDataEntity> findUnsyncedByIds(List<Integer> ids) {
    return queryEntities("SELECT * FROM DEVICE_DATA WHERE id IN " + placeholders(ids.size()) + " AND synced IS 0", withList(ids));
  }

  @Override
  public List<DeviceDataEntity> findByIds(List<Integer> ids) {
    return queryEntities("SELECT * FROM DEVICE_DATA WHERE id IN " + placeholders(ids.size()), withList(ids));
  }

  @Override
  public int deleteById(int id) {
    return execute("DELETE FROM DEVICE_DATA WHERE id IS ?", id);
  }

  @Override
  public int updateCreatedTime(int id, long createdTime) {
    return execute("UPDATE DEVICE_DATA SET createdTime = ? WHERE id IS ?", createdTime, id);
  }

  @Override
  public Long getCreatedTimeById(int id) {
    return queryLong("SELECT createdTime FROM DEVICE_DATA WHERE id IN (?)", id);
  }

  @Override
  public String getStringMetaById(int id) {
    return queryString("SELECT stringMeta FROM DEVICE_DATA WHERE id IN (?)", id);
  }

  @Override
  public int getTypeById(int id) {
    final Long _type = queryLong("SELECT type FROM DEVICE_DATA WHERE id IN (?)", id);
    return _type == null ? 0 : _type.intValue();
  }

  @Override
  public List<DeviceDataEntity> findUnsyncedByTypes(List<Integer> types) {
    return queryEntities("SELECT * FROM DEVICE_DATA WHERE synced = 0 AND type IN " + placeholders(types.size()) + " ORDER BY type, createdTime ASC", withList(types));
  }

  @Override
  public List<DeviceDataEntity> findUnsyncedNotOfTypes(List<Integer> types) {
    return queryEntities("SELECT * FROM DEVICE_DATA WHERE synced = 0 AND type NOT IN " + placeholders(types.size()) + " ORDER BY type, createdTime ASC", withList(types));
  }

  @Override
  public long countUnsynced() {
    final Long _count = queryLong("SELECT COUNT(DISTINCT id) FROM DEVICE_DATA WHERE synced = 0");
    return _count == null ? 0L : _count;
  }

  @Override
  public int markSynced(int id) {
    return execute("UPDATE DEVICE_DATA SET synced = 1 WHERE id = ?", id);
  }

  @Override
  public int deleteOfTypeBefore(int type, long timestamp) {
    return execute("DELETE FROM DEVICE_DATA WHERE synced = 1 AND type = ? AND createdTime < ?", type, timestamp);
  }

  @Override
  public int deleteFirstOfType(int type) {
    return execute("DELETE FROM DEVICE_DATA WHERE id IN (SELECT id FROM DEVICE_DATA WHERE type = ? ORDER BY createdTime ASC LIMIT 1)", type);
  }

  @Override
  public Long getLatestCreatedTime(int type) {
    return queryLong("SELECT createdTime FROM DEVICE_DATA WHERE type = ? ORDER BY createdTime DESC LIMIT 1", type);
  }

  @Override
  public String getLatestStringMeta(int type) {
    return queryString("SELECT stringMeta FROM DEVICE_DATA WHERE type = ? ORDER BY createdTime DESC LIMIT 1", type);
  }

  @Override
  public long insert(DeviceDataEntity stat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = insertOrIgnoreAdapter.insertAndReturnId(stat);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrIgnore(DeviceDataEntity record) {
    return insert(record);
  }

  @Override
  public long insertOrReplace(DeviceDataEntity record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = insertOrReplaceAdapter.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(List<? extends DeviceDataEntity> stats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = insertOrReplaceAdapter.insertAndReturnIdsList(stats);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecords(List<? extends DeviceDataEntity> records) {
    insertAll(records);
  }

  @Override
  public int updateEntity(DeviceDataEntity record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _result = updateAdapter.handle(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateEvent(DeviceDataEntity record) {
    return updateEntity(record);
  }

  @Override
  public int deleteList(List<? extends DeviceDataEntity> eventEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _result = deletionAdapter.handleMultiple(eventEntities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEvent(DeviceDataEntity eventEntities) {
    deleteList(java.util.Collections.singletonList(eventEntities));
  }

  @Override
  public int deleteAll() {
    // The @Query that EventDao gives this method names the analytics table; here it is this DAO's.
    return execute("DELETE FROM DEVICE_DATA");
  }

  @Override
  public Cursor rawQuery(SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    return DBUtil.query(__db, query, false, null);
  }
}
