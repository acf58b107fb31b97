package io.esper.analytics.db;

import androidx.room.i_2;
import androidx.room.n_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Opens and checks the single `Events` table; the CREATE statement and the column list in the
 * check step must describe the same table or every open fails the check.
 */
public final class AnalyticsDatabase_Impl extends AnalyticsDatabase {
  /**
   * volatile so a thread that skips the lock never sees a partly built DAO.
   */
  private volatile BaseEventDao eventDaoInstance;

  @Override
  public BaseEventDao eventDao() {
    // Double-checked locking: only early callers take the lock, and all callers share one
    // EventDaoImpl per database.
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
  public void d() {
    super.a();
    final f.t.a.b _db = super.l().O();
    try {
      super.c();
      // Clears `Events` only; the AUTOINCREMENT counter is not reset by this delete.
      _db.execSQL("DELETE FROM `Events`");
      super.v();
    } finally {
      // The steps in this finally block run even when the delete throws.
      super.h();
      _db.Q("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside an open transaction, so it is skipped when one is still
      // active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected i_2 f() {
    // No shadow tables and no views; `Events` is the only table listed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new i_2(this, _shadowTablesMap, _viewTables, "Events");
  }

  @Override
  protected f.t.a.c g(androidx.room.c configuration) {
    final n_2 _openCallback = new n_2(configuration, new n_2.a(4) {
      @Override
      public void a(f.t.a.b _db) {
        // These nine columns must match the nine expected in the check step; AUTOINCREMENT means
        // ids of deleted rows are never handed out again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Events` (`timestamp` INTEGER NOT NULL, `tag` TEXT NOT NULL, `feature` TEXT, `subFeature` TEXT, `eventType` TEXT NOT NULL, `eventData` TEXT, `eventName` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `logSeverity` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Keep this hash equal to the first hash string passed after the callback.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '261bec945c5609fa87a3de13a37b4ae0')");
      }

      @Override
      public void b(f.t.a.b _db) {
        // Dropping the table discards every stored event.
        _db.execSQL("DROP TABLE IF EXISTS `Events`");
        if (AnalyticsDatabase_Impl.this.h != null) {
          final int _size = AnalyticsDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            AnalyticsDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(f.t.a.b _db) {
        if (AnalyticsDatabase_Impl.this.h != null) {
          final int _size = AnalyticsDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            AnalyticsDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(f.t.a.b _db) {
        AnalyticsDatabase_Impl.this.a_4 = _db;
        AnalyticsDatabase_Impl.this.q(_db);
        if (AnalyticsDatabase_Impl.this.h != null) {
          final int _size = AnalyticsDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            AnalyticsDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(f.t.a.b _db) {
      }

      @Override
      public void f(f.t.a.b _db) {
        androidx.room.v.c.a(_db);
      }

      @Override
      protected n_2.b g(f.t.a.b _db) {
        // Expected shape: true marks the NOT NULL columns, and only id has 1 in the fourth
        // argument, matching its PRIMARY KEY.
        final HashMap<String, androidx.room.v.f_2.a> _columnsEvents = new HashMap<String, androidx.room.v.f_2.a>(9);
        _columnsEvents.put("timestamp", new androidx.room.v.f_2.a("timestamp", "INTEGER", true, 0, null, 1));
        _columnsEvents.put("tag", new androidx.room.v.f_2.a("tag", "TEXT", true, 0, null, 1));
        _columnsEvents.put("feature", new androidx.room.v.f_2.a("feature", "TEXT", false, 0, null, 1));
        _columnsEvents.put("subFeature", new androidx.room.v.f_2.a("subFeature", "TEXT", false, 0, null, 1));
        _columnsEvents.put("eventType", new androidx.room.v.f_2.a("eventType", "TEXT", true, 0, null, 1));
        _columnsEvents.put("eventData", new androidx.room.v.f_2.a("eventData", "TEXT", false, 0, null, 1));
        _columnsEvents.put("eventName", new androidx.room.v.f_2.a("eventName", "TEXT", true, 0, null, 1));
        _columnsEvents.put("id", new androidx.room.v.f_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsEvents.put("logSeverity", new androidx.room.v.f_2.a("logSeverity", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.v.f_2.b> _foreignKeysEvents = new HashSet<androidx.room.v.f_2.b>(0);
        final HashSet<androidx.room.v.f_2.d> _indicesEvents = new HashSet<androidx.room.v.f_2.d>(0);
        final androidx.room.v.f_2 _infoEvents = new androidx.room.v.f_2("Events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
        final androidx.room.v.f_2 _existingEvents = androidx.room.v.f_2.a(_db, "Events");
        // Any difference from the expected columns fails the open, with both descriptions in the
        // message.
        if (! _infoEvents.equals(_existingEvents)) {
          return new n_2.b(false, "Events(io.esper.analytics.db.EventEntity).\n"
                  + " Expected:\n" + _infoEvents + "\n"
                  + " Found:\n" + _existingEvents);
        }
        return new n_2.b(true, null);
      }
    }, "261bec945c5609fa87a3de13a37b4ae0", "d13aed4716d5bbee4a081787cd68ba0f");
    final f.t.a.c.b.a _sqliteConfigBuilder = f.t.a.c.b.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final f.t.a.c.b _sqliteConfig = _sqliteConfigBuilder.a();
    final f.t.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }
}
