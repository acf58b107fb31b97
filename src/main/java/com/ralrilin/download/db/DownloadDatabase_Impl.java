package com.ralrilin.download.db;

import androidx.room.i_2;
import androidx.room.l_2;
import androidx.room.n_2;
import androidx.room.v.f_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DownloadDatabase_Impl extends DownloadDatabase {
  private volatile DownloadDao cachedDao;

  @Override
  protected f.t.a.c g(androidx.room.c config) {
    final n_2 openHelper = new n_2(config, new n_2.a(2) {
      @Override
      public void a(f.t.a.b _db) {
        // The column names, types and NOT NULL flags here must stay in step with the column map
        // checked below and with MIGRATION_1_2.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Download` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `totalSize` INTEGER NOT NULL, `remoteLastModified` INTEGER NOT NULL, `state` TEXT, `initialized` INTEGER NOT NULL, `url` TEXT, `path` TEXT, `localName` TEXT, `downloadType` INTEGER NOT NULL, `lastErrorString` TEXT, `lastErrorCode` INTEGER NOT NULL, `contentHash` TEXT, `contentLink` TEXT, `contentJson` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e8a512b2967304b32490662fe4590021')");
      }

      @Override
      public void b(f.t.a.b _db) {
        // Drops the table, so every stored download is lost.
        _db.execSQL("DROP TABLE IF EXISTS `Download`");
        if (DownloadDatabase_Impl.this.h != null) {
          int _size = DownloadDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            DownloadDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(f.t.a.b _db) {
        if (DownloadDatabase_Impl.this.h != null) {
          int _size = DownloadDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            DownloadDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(f.t.a.b _db) {
        DownloadDatabase_Impl.this.a_4 = _db;
        DownloadDatabase_Impl.this.q(_db);
        if (DownloadDatabase_Impl.this.h != null) {
          int _size = DownloadDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            DownloadDatabase_Impl.this.h.get(_i).c(_db);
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
        // Holds fourteen entries, one per column of the CREATE statement above. The third argument
        // is true exactly for the NOT NULL columns, and only id, the PRIMARY KEY, has 1 as the
        // fourth.
        final HashMap<String, f_2.a> _columnsDownload = new HashMap<String, f_2.a>(14);
        _columnsDownload.put("id", new f_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsDownload.put("totalSize", new f_2.a("totalSize", "INTEGER", true, 0, null, 1));
        _columnsDownload.put("remoteLastModified", new f_2.a("remoteLastModified", "INTEGER", true, 0, null, 1));
        _columnsDownload.put("state", new f_2.a("state", "TEXT", false, 0, null, 1));
        _columnsDownload.put("initialized", new f_2.a("initialized", "INTEGER", true, 0, null, 1));
        _columnsDownload.put("url", new f_2.a("url", "TEXT", false, 0, null, 1));
        _columnsDownload.put("path", new f_2.a("path", "TEXT", false, 0, null, 1));
        _columnsDownload.put("localName", new f_2.a("localName", "TEXT", false, 0, null, 1));
        _columnsDownload.put("downloadType", new f_2.a("downloadType", "INTEGER", true, 0, null, 1));
        _columnsDownload.put("lastErrorString", new f_2.a("lastErrorString", "TEXT", false, 0, null, 1));
        _columnsDownload.put("lastErrorCode", new f_2.a("lastErrorCode", "INTEGER", true, 0, null, 1));
        _columnsDownload.put("contentHash", new f_2.a("contentHash", "TEXT", false, 0, null, 1));
        _columnsDownload.put("contentLink", new f_2.a("contentLink", "TEXT", false, 0, null, 1));
        _columnsDownload.put("contentJson", new f_2.a("contentJson", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b> _foreignKeysDownload = new HashSet<f_2.b>(0);
        final HashSet<f_2.d> _indicesDownload = new HashSet<f_2.d>(0);
        final f_2 _infoDownload = new f_2("Download", _columnsDownload, _foreignKeysDownload, _indicesDownload);
        final f_2 _existingDownload = f_2.a(_db, "Download");
        // On a mismatch the message lists both the expected and the found table, so the differing
        // column can be spotted.
        if (!_infoDownload.equals(_existingDownload)) {
          return new n_2.b(false, "Download(com.alviza.installer.download.DownloadModel).\n"
                  + " Expected:\n" + _infoDownload + "\n"
                  + " Found:\n" + _existingDownload);
        }
        return new n_2.b(true, null);
      }
    }, "e8a512b2967304b32490662fe4590021", "8dcf3f37a95ec01db994518259d409a9");
    final f.t.a.c.b.a _sqliteConfig = f.t.a.c.b.a(config.b);
    _sqliteConfig.c(config.c);
    _sqliteConfig.b(openHelper);
    return config.a.a(_sqliteConfig.a());
  }

  @Override
  protected i_2 f() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new i_2(this, _shadowTablesMap, _viewTables, "Download");
  }

  /**
   * Deletes every row, then checkpoints the WAL and vacuums. Both sit in the finally block, so
   * they run even if the delete throws.
   */
  @Override
  public void d() {
    super.a();
    final f.t.a.b _db = super.l().O();
    try {
      super.c();
      _db.execSQL("DELETE FROM `Download`");
      super.v();
    } finally {
      super.h();
      _db.Q("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so the vacuum is skipped while one is still
      // open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation. cachedDao is volatile, so at most one DAO is built per database
   * object.
   */
  @Override
  public DownloadDao downloadDao() {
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
