/*
 * Reads and writes DownloadModel records in the Download table through Room's statement helpers.
 * Each model maps to fourteen columns in a fixed order, shared by both insert queries and the
 * update query, with its ContentInfo flattened into the last three. get reverses that mapping.
 * Every write runs inside its own transaction, which is ended in a finally block, and every query
 * or shared statement is released after use. Every method except rawQuery asserts it is not inside
 * a suspending transaction before touching the database.
 */
package com.ralrilin.download.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.alviza.installer.download.ContentInfo;
import com.alviza.installer.download.DownloadModel;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

public final class DownloadDaoImpl implements DownloadDao {
  private final RoomDatabase database;

  /**
   * Used by insert. INSERT OR REPLACE means a model whose id matches an existing row overwrites
   * that row instead of failing.
   */
  private final EntityInsertionAdapter<DownloadModel> insertAdapter;

  /**
   * Used by insertAll. INSERT OR IGNORE means a model that collides with an existing row is
   * skipped and the stored row is left unchanged.
   */
  private final EntityInsertionAdapter<DownloadModel> insertOrIgnoreAdapter;

  /**
   * Used by update and updateAll; rows are matched by id only.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadModel> updateAdapter;

  /**
   * Shared statements are reused across calls through acquire. Each user must release the
   * statement after executing it.
   */
  private final SharedSQLiteStatement deleteByUrlStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public DownloadDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<DownloadModel>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which makes the AUTOINCREMENT key pick a new
        // id. A model with id 0 is added as a new row, while one with id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `Download` (`id`,`totalSize`,`remoteLastModified`,`state`,`initialized`,`url`,`path`,`localName`,`downloadType`,`lastErrorString`,`lastErrorCode`,`contentHash`,`contentLink`,`contentJson`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadModel value) {
        // Bind positions 1 to 14 follow the column list in createQuery; reordering one without the
        // other stores values in the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTotalSize());
        stmt.bindLong(3, value.getRemoteLastModified());
        final String _tmp;
        // The state is stored as its name string. A null name becomes SQL NULL, which get passes
        // back through stateFromName.
        _tmp = DownloadModel.stateToName(value.getState());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final int _tmp_1;
        // The boolean is stored as 1 or 0; get reads any nonzero value as true.
        _tmp_1 = value.isInitialized() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        if (value.getUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPath());
        }
        if (value.getLocalName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocalName());
        }
        stmt.bindLong(9, value.getDownloadType());
        if (value.getLastError() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLastError());
        }
        stmt.bindLong(11, value.getLastErrorCode());
        final ContentInfo _tmp_2;
        _tmp_2 = value.getContentInfo();
        // A missing ContentInfo writes NULL to all three content columns. get treats that all-NULL
        // combination as no ContentInfo, so a null survives the round trip.
        if (_tmp_2 != null) {
          if (_tmp_2.getContentHash() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp_2.getContentHash());
          }
          if (_tmp_2.getContentLink() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmp_2.getContentLink());
          }
          if (_tmp_2.getContentJson() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmp_2.getContentJson());
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
      }
    };
    // Same fourteen-column binding as insertAdapter; only the conflict clause differs.
    this.insertOrIgnoreAdapter = new EntityInsertionAdapter<DownloadModel>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `Download` (`id`,`totalSize`,`remoteLastModified`,`state`,`initialized`,`url`,`path`,`localName`,`downloadType`,`lastErrorString`,`lastErrorCode`,`contentHash`,`contentLink`,`contentJson`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTotalSize());
        stmt.bindLong(3, value.getRemoteLastModified());
        final String _tmp;
        _tmp = DownloadModel.stateToName(value.getState());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final int _tmp_1;
        _tmp_1 = value.isInitialized() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        if (value.getUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPath());
        }
        if (value.getLocalName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocalName());
        }
        stmt.bindLong(9, value.getDownloadType());
        if (value.getLastError() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLastError());
        }
        stmt.bindLong(11, value.getLastErrorCode());
        final ContentInfo _tmp_2;
        _tmp_2 = value.getContentInfo();
        if (_tmp_2 != null) {
          if (_tmp_2.getContentHash() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp_2.getContentHash());
          }
          if (_tmp_2.getContentLink() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmp_2.getContentLink());
          }
          if (_tmp_2.getContentJson() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmp_2.getContentJson());
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<DownloadModel>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadModel value) {
        stmt.bindLong(1, value.getId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `Download` WHERE `id` = ?";
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<DownloadModel>(database) {
      @Override
      public String createQuery() {
        // The SET list binds all fourteen columns in the same order as the inserts, and position
        // 15 binds the id again for the WHERE clause. OR ABORT stops the statement if the new
        // values break a constraint.
        return "UPDATE OR ABORT `Download` SET `id` = ?,`totalSize` = ?,`remoteLastModified` = ?,`state` = ?,`initialized` = ?,`url` = ?,`path` = ?,`localName` = ?,`downloadType` = ?,`lastErrorString` = ?,`lastErrorCode` = ?,`contentHash` = ?,`contentLink` = ?,`contentJson` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTotalSize());
        stmt.bindLong(3, value.getRemoteLastModified());
        final String _tmp;
        _tmp = DownloadModel.stateToName(value.getState());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final int _tmp_1;
        _tmp_1 = value.isInitialized() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        if (value.getUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPath());
        }
        if (value.getLocalName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocalName());
        }
        stmt.bindLong(9, value.getDownloadType());
        if (value.getLastError() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLastError());
        }
        stmt.bindLong(11, value.getLastErrorCode());
        final ContentInfo _tmp_2;
        _tmp_2 = value.getContentInfo();
        if (_tmp_2 != null) {
          if (_tmp_2.getContentHash() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp_2.getContentHash());
          }
          if (_tmp_2.getContentLink() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmp_2.getContentLink());
          }
          if (_tmp_2.getContentJson() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmp_2.getContentJson());
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
        // Rows are matched by the model's current id, so a model whose id is not in the table
        // updates nothing.
        stmt.bindLong(15, value.getId());
      }
    };
    this.deleteByUrlStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Comparing url with a bound NULL is never true in SQL, so a null url deletes no rows.
        final String _query = "DELETE FROM Download WHERE url = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Download";
        return _query;
      }
    };
  }

  @Override
  public String[] getAllUrls() {
    // Ordered by descending id, so rows added later by AUTOINCREMENT come first.
    final String _sql = "SELECT url FROM Download ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // The array is sized from the row count before reading, so each row fills one slot. A NULL
      // url leaves a null entry, and an empty table returns an empty array.
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        _result[_index] = _cursor.getString(0);
        _index ++;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally, so both also happen when
      // reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor rawQuery(androidx.sqlite.db.SupportSQLiteQuery query) {
    return this.database.query(query);
  }

  @Override
  public long insert(DownloadModel model) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Returns the row id of the stored row; for a model with id 0 this is the newly assigned id.
      long _result = this.insertAdapter.insertAndReturnId(model);
      // setTransactionSuccessful must come before endTransaction in finally, or the insert is
      // rolled back. If the insert throws, the flag is never set and nothing is kept.
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(List<? extends DownloadModel> models) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The whole list goes in one transaction, so an exception midway rolls back every row. The
      // result holds one row id per input model.
      List<Long> _result = this.insertOrIgnoreAdapter.insertAndReturnIdsList(models);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int update(DownloadModel model) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed, which is 0 when no row has the model's id.
      _total += this.updateAdapter.handle(model);
      this.database.setTransactionSuccessful();
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int updateAll(List<? extends DownloadModel> models) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple sums the rows changed across the list, all within one transaction.
      _total += this.updateAdapter.handleMultiple(models);
      this.database.setTransactionSuccessful();
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteByUrl(String url) {
    this.database.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction opens, and is released in finally
    // after the transaction ends.
    final SupportSQLiteStatement _stmt = this.deleteByUrlStatement.acquire();
    if (url == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, url);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByUrlStatement.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      // Returns how many rows were removed, which is 0 for an empty table.
      final int _result = _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
      this.deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public boolean existsByUrl(String url) {
    // Goes through the helper, which calls back into countByUrl on this same DAO.
    return DownloadDaoHelper.hasUrl(this, url);
  }

  @Override
  public int countByUrl(String url) {
    // COUNT(*) always yields one row, so the 0 fallback below covers only an empty cursor.
    final String _sql = "SELECT COUNT(*) FROM Download WHERE url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (url == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, url);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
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
  public DownloadModel get(String url) {
    // There is no ORDER BY, so when several rows share a URL the one returned is the first SQLite
    // yields. No match returns null.
    final String _sql = "SELECT * FROM Download WHERE url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (url == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, url);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are resolved by name once. getColumnIndexOrThrow fails immediately if the
      // table lacks any expected column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfRemoteLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteLastModified");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfInitialized = CursorUtil.getColumnIndexOrThrow(_cursor, "initialized");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfLocalName = CursorUtil.getColumnIndexOrThrow(_cursor, "localName");
      final int _cursorIndexOfDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadType");
      final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorString");
      final int _cursorIndexOfLastErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorCode");
      final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
      final int _cursorIndexOfContentLink = CursorUtil.getColumnIndexOrThrow(_cursor, "contentLink");
      final int _cursorIndexOfContentJson = CursorUtil.getColumnIndexOrThrow(_cursor, "contentJson");
      final DownloadModel _result;
      if(_cursor.moveToFirst()) {
        final String _tmpContentHash;
        _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
        final String _tmpContentLink;
        _tmpContentLink = _cursor.getString(_cursorIndexOfContentLink);
        final String _tmpContentJson;
        _tmpContentJson = _cursor.getString(_cursorIndexOfContentJson);
        final ContentInfo _tmpContentInfo;
        // ContentInfo is rebuilt only when at least one of its three columns is non-NULL, matching
        // how the writers store a null ContentInfo as three NULLs.
        if (_cursor.isNull(_cursorIndexOfContentHash) && _cursor.isNull(_cursorIndexOfContentLink) && _cursor.isNull(_cursorIndexOfContentJson)) {
          _tmpContentInfo = null;
        } else {
          _tmpContentInfo= new ContentInfo(_tmpContentHash,_tmpContentLink,_tmpContentJson);
        }
        // Column and setter names differ here: totalSize goes to setContentLength,
        // remoteLastModified to setLastModified, lastErrorString to setErrorMessage and
        // lastErrorCode to setErrorCode.
        _result = new DownloadModel();
        final long _tmpModelId;
        _tmpModelId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpModelId);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _result.setContentLength(_tmpTotalSize);
        final long _tmpLastModified;
        _tmpLastModified = _cursor.getLong(_cursorIndexOfRemoteLastModified);
        _result.setLastModified(_tmpLastModified);
        final String _tmp;
        // A NULL state column arrives as a null string and is converted by stateFromName.
        _tmp = _cursor.getString(_cursorIndexOfState);
        _result.setState(DownloadModel.stateFromName(_tmp));
        final boolean _tmpInitialized;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInitialized);
        _tmpInitialized = _tmp_1 != 0;
        _result.setInitialized(_tmpInitialized);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfLocalName);
        _result.setLocalName(_tmpFileName);
        final int _tmpDownloadType;
        _tmpDownloadType = _cursor.getInt(_cursorIndexOfDownloadType);
        _result.setDownloadType(_tmpDownloadType);
        final String _tmpErrorMessage;
        _tmpErrorMessage = _cursor.getString(_cursorIndexOfLastError);
        _result.setErrorMessage(_tmpErrorMessage);
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfLastErrorCode);
        _result.setErrorCode(_tmpErrorCode);
        _result.setContentInfo(_tmpContentInfo);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
