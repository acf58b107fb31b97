/*
 * Implements CommandStatusDao directly on a Room RoomDatabase. The constructor builds each insert,
 * update and delete adapter once, along with the delete-all statement, each holding its SQL and a
 * binder that maps CommandStatus fields to parameters. Every write runs inside its own
 * transaction, which commits only when setTransactionSuccessful is reached. getAll maps cursor
 * rows back into new CommandStatus objects.
 */
package com.ralrilin.commandstatus;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.selvarex.commons.models.CommandStatus;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CommandStatusDaoImpl implements CommandStatusDao {
  // Shared by every adapter and query below; all of them run on this one database.
  private final RoomDatabase __db;

  // Used by insert(): a row with the same id is replaced.
  private final EntityInsertionAdapter<CommandStatus> __insertionAdapterOfCommandStatus;

  // Used by insertAll(): a row whose id already exists is left unchanged.
  private final EntityInsertionAdapter<CommandStatus> __insertionAdapterOfCommandStatus_1;

  private final EntityDeletionOrUpdateAdapter<CommandStatus> __deletionAdapterOfCommandStatus;

  private final EntityDeletionOrUpdateAdapter<CommandStatus> __updateAdapterOfCommandStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CommandStatusDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommandStatus = new EntityInsertionAdapter<CommandStatus>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new row id; id 0 inserts a
        // new row, while id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `CommandStatus` (`id`,`commandUrl`,`commandName`,`success`,`reason`,`syncAttempts`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommandStatus value) {
        stmt.bindLong(1, value.getId());
        // Null strings are bound as SQL NULL; the other columns are written as they are.
        if (value.getCommandUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCommandUrl());
        }
        if (value.getCommandName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCommandName());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0; getAll reads any nonzero value back as true.
        _tmp = value.isSuccess() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getReason() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReason());
        }
        stmt.bindLong(6, value.getSyncAttempts());
      }
    };
    this.__insertionAdapterOfCommandStatus_1 = new EntityInsertionAdapter<CommandStatus>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `CommandStatus` (`id`,`commandUrl`,`commandName`,`success`,`reason`,`syncAttempts`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommandStatus value) {
        stmt.bindLong(1, value.getId());
        if (value.getCommandUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCommandUrl());
        }
        if (value.getCommandName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCommandName());
        }
        final int _tmp;
        _tmp = value.isSuccess() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getReason() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReason());
        }
        stmt.bindLong(6, value.getSyncAttempts());
      }
    };
    this.__deletionAdapterOfCommandStatus = new EntityDeletionOrUpdateAdapter<CommandStatus>(__db) {
      @Override
      public String createQuery() {
        // Deletes by id only, so the other fields of the passed object do not matter.
        return "DELETE FROM `CommandStatus` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommandStatus value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCommandStatus = new EntityDeletionOrUpdateAdapter<CommandStatus>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement; the seventh parameter is the
        // WHERE id.
        return "UPDATE OR ABORT `CommandStatus` SET `id` = ?,`commandUrl` = ?,`commandName` = ?,`success` = ?,`reason` = ?,`syncAttempts` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommandStatus value) {
        stmt.bindLong(1, value.getId());
        if (value.getCommandUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCommandUrl());
        }
        if (value.getCommandName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCommandName());
        }
        final int _tmp;
        _tmp = value.isSuccess() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getReason() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReason());
        }
        stmt.bindLong(6, value.getSyncAttempts());
        // Binds the same id again for the WHERE clause, so the row is located by its current id.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row is removed.
        final String _query = "DELETE FROM CommandStatus";
        return _query;
      }
    };
  }

  @Override
  public long insert(final CommandStatus data) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the id of the inserted or replaced row.
      long _result = __insertionAdapterOfCommandStatus.insertAndReturnId(data);
      // Marking success before endTransaction commits; an exception skips it, so endTransaction
      // rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final CommandStatus data) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _tmp;
      // handle returns the number of rows changed, which is 0 when no row has that id.
      _tmp = __updateAdapterOfCommandStatus.handle(data);
      _total +=_tmp;
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteList(final List<? extends CommandStatus> data) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _tmp;
      // Returns the total rows deleted across the list, which counts ids with no matching row as
      // 0.
      _tmp = __deletionAdapterOfCommandStatus.handleMultiple(data);
      _total +=_tmp;
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CommandStatus> getAll() {
    // Newest rows first, since ids grow with each insert that assigns one.
    final String _sql = "SELECT * FROM CommandStatus ORDER BY id DESC";
    // The query has no bind arguments, hence a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs without a cancellation signal and without copying the cursor into memory.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop; a missing column throws instead of
      // reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCommandUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "commandUrl");
      final int _cursorIndexOfCommandName = CursorUtil.getColumnIndexOrThrow(_cursor, "commandName");
      final int _cursorIndexOfSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "success");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
      final int _cursorIndexOfSyncAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "syncAttempts");
      // Presized to the row count, which may be 0, giving an empty list rather than null.
      final List<CommandStatus> _result = new ArrayList<CommandStatus>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CommandStatus _item;
        _item = new CommandStatus();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpCommandUrl;
        _tmpCommandUrl = _cursor.getString(_cursorIndexOfCommandUrl);
        _item.setCommandUrl(_tmpCommandUrl);
        final String _tmpCommandName;
        _tmpCommandName = _cursor.getString(_cursorIndexOfCommandName);
        _item.setCommandName(_tmpCommandName);
        final boolean _tmpSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSuccess);
        // Any nonzero stored value counts as success.
        _tmpSuccess = _tmp != 0;
        _item.setSuccess(_tmpSuccess);
        final String _tmpReason;
        _tmpReason = _cursor.getString(_cursorIndexOfReason);
        _item.setReason(_tmpReason);
        final int _tmpSyncAttempts;
        _tmpSyncAttempts = _cursor.getInt(_cursorIndexOfSyncAttempts);
        _item.setSyncAttempts(_tmpSyncAttempts);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and returned to its pool in finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted, which is 0 on an empty table.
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
    // Runs outside any transaction; the caller owns the returned cursor and must close it.
    return __db.query(query);
  }

  @Override
  public void delete(final CommandStatus commandStatus) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so deleting a row that does not exist is silent.
      __deletionAdapterOfCommandStatus.handle(commandStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<? extends CommandStatus> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in one transaction; ids that already exist are ignored rather than replaced,
      // unlike insert().
      List<Long> _result = __insertionAdapterOfCommandStatus_1.insertAndReturnIdsList(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
