/*
 * Builds and opens the Room-backed SQLite store that holds the analytics events, with a single
 * table, Events. createOpenHelper wires a RoomOpenHelper delegate at schema version 4 that
 * creates, drops, validates and opens that table. The open callback publishes the live database
 * and starts the tracker built by createInvalidationTracker. eventDao lazily hands out one shared
 * EventDaoImpl bound to this database. clearAllTables empties Events and then compacts the file.
 */
package io.esper.analytics.db;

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

public final class AnalyticsDatabase_Impl extends AnalyticsDatabase {
  /**
   * volatile so that a DAO assigned under the lock in eventDao is seen fully built by threads that
   * read it without taking the lock.
   */
  private volatile BaseEventDao eventDaoInstance;

  @Override
  public BaseEventDao eventDao() {
    // Fast path without locking; the second null check inside the synchronized block stops two
    // threads that both saw null from each building their own DAO.
    if (eventDaoInstance != null) {
      return eventDaoInstance;
    } else {
      synchronized(this) {
        if(eventDaoInstance == null) {
          eventDaoInstance = new EventDaoImpl(this);
        }
        return eventDaoInstance;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // The delete and the VACUUM below can block for a long time, so Room refuses to run this on
    // the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Events`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Moves write-ahead-log pages into the main database file, so the VACUUM below works on data
      // that already includes the delete.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction; if the caller already held an outer transaction,
      // endTransaction leaves it open and only the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are told about writes to Events only; no shadow tables or views are tracked, hence
    // the two empty maps.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Events");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 4; the two strings after the delegate are identity hashes that RoomOpenHelper
    // compares with the one stored in room_master_table to detect a schema that does not match
    // this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must agree with onValidateSchema and with
        // the column lists in EventDaoImpl; AUTOINCREMENT keeps SQLite from handing out an id that
        // was used before.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Events` (`timestamp` INTEGER NOT NULL, `tag` TEXT NOT NULL, `feature` TEXT, `subFeature` TEXT, `eventType` TEXT NOT NULL, `eventData` TEXT, `eventName` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `logSeverity` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that later opens check; OR REPLACE keeps it a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '261bec945c5609fa87a3de13a37b4ae0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when a destructive migration wipes the schema; registered callbacks are notified
        // only after the table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `Events`");
        if (AnalyticsDatabase_Impl.this.mCallbacks != null) {
          final int _size = AnalyticsDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AnalyticsDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (AnalyticsDatabase_Impl.this.mCallbacks != null) {
          final int _size = AnalyticsDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AnalyticsDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The live handle and the invalidation tracker are set up before user callbacks run, so a
        // callback that queries or observes sees a ready database.
        AnalyticsDatabase_Impl.this.mDatabase = _db;
        AnalyticsDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AnalyticsDatabase_Impl.this.mCallbacks != null) {
          final int _size = AnalyticsDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AnalyticsDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears any FTS sync triggers before a migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsEvents = new HashMap<String, TableInfo.Column>(9);
        // Each Column takes the name, declared type, not-null flag, position in the primary key (0
        // when not part of it), default value and a final flag; only id has primary-key position
        // 1.
        _columnsEvents.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsEvents.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, 1));
        _columnsEvents.put("feature", new TableInfo.Column("feature", "TEXT", false, 0, null, 1));
        _columnsEvents.put("subFeature", new TableInfo.Column("subFeature", "TEXT", false, 0, null, 1));
        _columnsEvents.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 0, null, 1));
        _columnsEvents.put("eventData", new TableInfo.Column("eventData", "TEXT", false, 0, null, 1));
        _columnsEvents.put("eventName", new TableInfo.Column("eventName", "TEXT", true, 0, null, 1));
        _columnsEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsEvents.put("logSeverity", new TableInfo.Column("logSeverity", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvents = new TableInfo("Events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
        final TableInfo _existingEvents = TableInfo.read(_db, "Events");
        // A difference in any column, foreign key or index fails validation with a message that
        // shows the expected and found layouts, for example a missing logSeverity column after a
        // version change with no migration.
        if (! _infoEvents.equals(_existingEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "Events(io.esper.analytics.db.EventEntity).\n"
                  + " Expected:\n" + _infoEvents + "\n"
                  + " Found:\n" + _existingEvents);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "261bec945c5609fa87a3de13a37b4ae0", "d13aed4716d5bbee4a081787cd68ba0f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
