/*
 * Builds the SQLite open helper and invalidation tracker behind DownloadDatabase at schema version
 * 2. The open-helper delegate creates the Download table on first open and drops it when a
 * destructive migration happens. On open, it checks that the live table matches the expected
 * fourteen columns. The class also empties the table on request and hands out one lazily created
 * DownloadDaoImpl per database.
 */
package com.ralrilin.download.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DownloadDatabase_Impl extends DownloadDatabase {
  private volatile DownloadDao cachedDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
    // Version 2 is the schema version Room compares with the on-disk version to decide whether
    // migrations such as MIGRATION_1_2 must run.
    final RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run against a file that already holds the table without failing.
        // This column list is what onValidateSchema expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Download` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `totalSize` INTEGER NOT NULL, `remoteLastModified` INTEGER NOT NULL, `state` TEXT, `initialized` INTEGER NOT NULL, `url` TEXT, `path` TEXT, `localName` TEXT, `downloadType` INTEGER NOT NULL, `lastErrorString` TEXT, `lastErrorCode` INTEGER NOT NULL, `contentHash` TEXT, `contentLink` TEXT, `contentJson` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e8a512b2967304b32490662fe4590021')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Download`");
        // Each registered callback is told about the destructive migration after the table is
        // dropped.
        if (DownloadDatabase_Impl.this.mCallbacks != null) {
          int _size = DownloadDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            DownloadDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (DownloadDatabase_Impl.this.mCallbacks != null) {
          int _size = DownloadDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            DownloadDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The database handle and invalidation tracker are set up before registered callbacks see
        // onOpen.
        DownloadDatabase_Impl.this.mDatabase = _db;
        DownloadDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (DownloadDatabase_Impl.this.mCallbacks != null) {
          int _size = DownloadDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            DownloadDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Sync triggers for FTS tables are dropped before migrating; createAllTables makes no FTS
        // tables.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Each expected column records its name, SQL type, NOT NULL flag and primary-key position.
        // Only id has position 1, which makes it the sole key.
        final HashMap<String, TableInfo.Column> _columnsDownload = new HashMap<String, TableInfo.Column>(14);
        _columnsDownload.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDownload.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, 1));
        _columnsDownload.put("remoteLastModified", new TableInfo.Column("remoteLastModified", "INTEGER", true, 0, null, 1));
        _columnsDownload.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, 1));
        _columnsDownload.put("initialized", new TableInfo.Column("initialized", "INTEGER", true, 0, null, 1));
        _columnsDownload.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsDownload.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsDownload.put("localName", new TableInfo.Column("localName", "TEXT", false, 0, null, 1));
        _columnsDownload.put("downloadType", new TableInfo.Column("downloadType", "INTEGER", true, 0, null, 1));
        _columnsDownload.put("lastErrorString", new TableInfo.Column("lastErrorString", "TEXT", false, 0, null, 1));
        _columnsDownload.put("lastErrorCode", new TableInfo.Column("lastErrorCode", "INTEGER", true, 0, null, 1));
        _columnsDownload.put("contentHash", new TableInfo.Column("contentHash", "TEXT", false, 0, null, 1));
        _columnsDownload.put("contentLink", new TableInfo.Column("contentLink", "TEXT", false, 0, null, 1));
        _columnsDownload.put("contentJson", new TableInfo.Column("contentJson", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownload = new TableInfo("Download", _columnsDownload, _foreignKeysDownload, _indicesDownload);
        final TableInfo _existingDownload = TableInfo.read(_db, "Download");
        // Any difference in columns, foreign keys or indexes fails validation, with a message
        // showing the expected and found table layouts.
        if (!_infoDownload.equals(_existingDownload)) {
          return new RoomOpenHelper.ValidationResult(false, "Download(com.alviza.installer.download.DownloadModel).\n"
                  + " Expected:\n" + _infoDownload + "\n"
                  + " Found:\n" + _existingDownload);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e8a512b2967304b32490662fe4590021", "8dcf3f37a95ec01db994518259d409a9");
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(openHelper)
        .build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the Download table is observed; there are no shadow or view tables to map.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Download");
  }

  @Override
  public void clearAllTables() {
    // Unlike DAO calls, clearing must run off the main thread.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Download`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs after the transaction ends. VACUUM runs only when no outer
      // transaction is still open, since SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DownloadDao downloadDao() {
    // Lazy creation is double-checked. The volatile field lets the fast path skip locking, and the
    // check under the lock ensures one DAO per database instance.
    if (cachedDao != null) {
      return cachedDao;
    } else {
      synchronized(this) {
        if(cachedDao == null) {
          cachedDao = new DownloadDaoImpl(this);
        }
        return cachedDao;
      }
    }
  }
}
