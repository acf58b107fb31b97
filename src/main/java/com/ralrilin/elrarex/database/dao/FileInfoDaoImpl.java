/*
 * Persists FileInfo records by file_id and tracks, for each file, whether it has been downloaded
 * and whether a local copy exists. The constructor compiles an insert-or-ignore adapter, a
 * full-row update adapter and two targeted UPDATE statements. Each write method runs its statement
 * inside its own transaction, so a thrown error rolls the write back. Booleans are written as 1 or
 * 0, and any non-zero value reads back as true. Reads map rows through the eight-argument FileInfo
 * constructor, either for one id or for every downloaded file outside a given list of ids.
 */
package com.ralrilin.elrarex.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrilin.elrarex.database.fileinfo.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for the FileInfo class.
 */
@SuppressWarnings("unchecked")
public final class FileInfoDaoImpl implements FileDetailsDao {
  private final RoomDatabase __db;

  /**
   * New rows are inserted, but a FileInfo that collides with a stored one is skipped, so
   * re-inserting a list does not overwrite download state already recorded.
   */
  private final EntityInsertionAdapter<FileInfo> __insertionAdapterOfFileInfo;

  /**
   * Rewrites every column of the row whose file_id equals the entity's own id; parameter 9 repeats
   * that id for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<FileInfo> __updateAdapterOfFileInfo;

  /**
   * Sets only isDownloaded and leaves the path and local-copy fields as they were.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkDownloaded;

  /**
   * Clears both download flags and the saved path in one statement while storing a new sourceType;
   * it binds sourceType first, then file_id.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetDownloadDataInDatabase;

  public FileInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileInfo = new EntityInsertionAdapter<FileInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `FileInfo` (`file_id`,`name`,`path`,`url`,`isDownloaded`,`sourceType`,`doesLocalCopyExist`,`localCopySavedPath`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileInfo value) {
        if (value.getFileId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFileId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        final int _tmp;
        // isDownloaded and doesLocalCopyExist are stored as INTEGER 1 or 0.
        _tmp = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getSourceType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSourceType());
        }
        final int _tmp_1;
        _tmp_1 = value.getDoesLocalCopyExist() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        if (value.getLocalCopySavedPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocalCopySavedPath());
        }
      }
    };
    this.__updateAdapterOfFileInfo = new EntityDeletionOrUpdateAdapter<FileInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `FileInfo` SET `file_id` = ?,`name` = ?,`path` = ?,`url` = ?,`isDownloaded` = ?,`sourceType` = ?,`doesLocalCopyExist` = ?,`localCopySavedPath` = ? WHERE `file_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileInfo value) {
        if (value.getFileId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFileId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        final int _tmp;
        _tmp = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getSourceType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSourceType());
        }
        final int _tmp_1;
        _tmp_1 = value.getDoesLocalCopyExist() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        if (value.getLocalCopySavedPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocalCopySavedPath());
        }
        if (value.getFileId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFileId());
        }
      }
    };
    this.__preparedStmtOfMarkDownloaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE FileInfo SET isDownloaded = 1 WHERE file_id= ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetDownloadDataInDatabase = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE FileInfo SET isDownloaded = 0, doesLocalCopyExist = 0, localCopySavedPath = NULL, sourceType = ? WHERE file_id= ?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction; colliding entries are dropped without any report
   * back to the caller.
   */
  @Override
  public void insertFileDetailsList(final List<FileInfo> fileInfos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileInfo.insert(fileInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A missing row is not created: if no stored row has this file_id, the update changes nothing
   * and raises no error.
   */
  @Override
  public void updateFileDetails(final FileInfo fileInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFileInfo.handle(fileInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * An unknown fileId matches no row, so the call returns with no effect.
   */
  @Override
  public void markDownloaded(final String fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkDownloaded.acquire();
    int _argIndex = 1;
    if (fileId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkDownloaded.release(_stmt);
    }
  }

  /**
   * The parameters come as (fileId, sourceType), but the SQL takes sourceType as placeholder 1, so
   * the binding below is reversed. For example, clearFileDetails("f1", "remote") leaves row f1
   * with isDownloaded 0, doesLocalCopyExist 0, localCopySavedPath NULL and sourceType "remote".
   */
  @Override
  public void clearFileDetails(final String fileId, final String sourceType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetDownloadDataInDatabase.acquire();
    int _argIndex = 1;
    if (sourceType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sourceType);
    }
    _argIndex = 2;
    if (fileId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileId);
    }
    // Binding happens before beginTransaction; the release in finally runs after endTransaction
    // whether or not the update threw.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetDownloadDataInDatabase.release(_stmt);
    }
  }

  /**
   * Returns null when no row has this id; otherwise it maps the first matching row column by
   * column.
   */
  @Override
  public FileInfo getFileDetails(final String fileId) {
    final String _sql = "SELECT * FROM FileInfo WHERE file_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfDoesLocalCopyExist = CursorUtil.getColumnIndexOrThrow(_cursor, "doesLocalCopyExist");
      final int _cursorIndexOfLocalCopySavedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localCopySavedPath");
      final FileInfo _result;
      if(_cursor.moveToFirst()) {
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final boolean _tmpIsDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
        // A stored integer maps to a boolean by != 0, so 1 gives true and 0 gives false.
        _tmpIsDownloaded = _tmp != 0;
        final String _tmpSourceType;
        _tmpSourceType = _cursor.getString(_cursorIndexOfSourceType);
        final boolean _tmpDoesLocalCopyExist;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDoesLocalCopyExist);
        _tmpDoesLocalCopyExist = _tmp_1 != 0;
        final String _tmpLocalCopySavedPath;
        _tmpLocalCopySavedPath = _cursor.getString(_cursorIndexOfLocalCopySavedPath);
        _result = new FileInfo(_tmpFileId,_tmpName,_tmpPath,_tmpUrl,_tmpIsDownloaded,_tmpSourceType,_tmpDoesLocalCopyExist,_tmpLocalCopySavedPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileInfo> getDownloadedFilesExcept(final List<String> fileIds) {
    // The SQL is assembled on each call because the number of placeholders depends on the list.
    // For example, ids ["a","b"] give "SELECT * FROM FileInfo WHERE file_id NOT IN (?,?) AND
    // isDownloaded = 1" with two bound arguments.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM FileInfo WHERE file_id NOT IN (");
    // fileIds must not be null, because its size is read directly here.
    final int _inputSize = fileIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND isDownloaded = 1");
    final String _sql = _stringBuilder.toString();
    int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each id fills the next placeholder in list order. A null element is bound as NULL, and NOT
    // IN against a list holding NULL is never true, so the query then returns no rows.
    for (String _item : fileIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfDoesLocalCopyExist = CursorUtil.getColumnIndexOrThrow(_cursor, "doesLocalCopyExist");
      final int _cursorIndexOfLocalCopySavedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localCopySavedPath");
      // Capacity is preset to the row count so the list does not grow while it is filled.
      final List<FileInfo> _result = new ArrayList<FileInfo>(_cursor.getCount());
      // The cursor starts before the first row, so this loop visits each row once; with no rows it
      // returns an empty list, not null.
      while(_cursor.moveToNext()) {
        final FileInfo _item_1;
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final boolean _tmpIsDownloaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp != 0;
        final String _tmpSourceType;
        _tmpSourceType = _cursor.getString(_cursorIndexOfSourceType);
        final boolean _tmpDoesLocalCopyExist;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDoesLocalCopyExist);
        _tmpDoesLocalCopyExist = _tmp_1 != 0;
        final String _tmpLocalCopySavedPath;
        _tmpLocalCopySavedPath = _cursor.getString(_cursorIndexOfLocalCopySavedPath);
        _item_1 = new FileInfo(_tmpFileId,_tmpName,_tmpPath,_tmpUrl,_tmpIsDownloaded,_tmpSourceType,_tmpDoesLocalCopyExist,_tmpLocalCopySavedPath);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor and the query object are released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
