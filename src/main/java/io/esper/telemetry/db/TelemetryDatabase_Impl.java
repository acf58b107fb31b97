package io.esper.telemetry.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room's implementation of TelemetryDatabase (Room finds it by name; this build runs no annotation
 * processor): opens and checks the single `DEVICE_DATA` table of DeviceDataEntity.
 */
public final class TelemetryDatabase_Impl extends TelemetryDatabase {
  private volatile DeviceDataDao deviceDataDaoInstance;

  @Override
  public DeviceDataDao deviceDataDao() {
    if (deviceDataDaoInstance != null) {
      return deviceDataDaoInstance;
    } else {
      synchronized(this) {
        if(deviceDataDaoInstance == null) {
          deviceDataDaoInstance = new DeviceDataDao_Impl(this);
        }
        return deviceDataDaoInstance;
      }
    }
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DEVICE_DATA`");
      super.setTransactionSuccessful();
    } finally {
      // The steps in this finally block run even when the delete throws.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside an open transaction, so it is skipped when one is still
      // active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DEVICE_DATA");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DEVICE_DATA` (`createdTime` INTEGER NOT NULL, `type` INTEGER NOT NULL, `data` TEXT NOT NULL, `stringMeta` TEXT, `topic` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `synced` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b0e4c1f7a9d3e2b8c6f1a0d9e7b3c25')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DEVICE_DATA`");
        if (TelemetryDatabase_Impl.this.mCallbacks != null) {
          final int _size = TelemetryDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            TelemetryDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (TelemetryDatabase_Impl.this.mCallbacks != null) {
          final int _size = TelemetryDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            TelemetryDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        TelemetryDatabase_Impl.this.mDatabase = _db;
        TelemetryDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (TelemetryDatabase_Impl.this.mCallbacks != null) {
          final int _size = TelemetryDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            TelemetryDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(7);
        _columns.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", true, 0, null, 1));
        _columns.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columns.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
        _columns.put("stringMeta", new TableInfo.Column("stringMeta", "TEXT", false, 0, null, 1));
        _columns.put("topic", new TableInfo.Column("topic", "TEXT", true, 0, null, 1));
        _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columns.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, 1));
        final TableInfo _info = new TableInfo("DEVICE_DATA", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "DEVICE_DATA");
        if (! _info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "DEVICE_DATA(io.esper.telemetry.db.DeviceDataEntity).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5b0e4c1f7a9d3e2b8c6f1a0d9e7b3c25", "8f2d6a4c0e1b3d5f7a9c2e4b6d8f0a13");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
