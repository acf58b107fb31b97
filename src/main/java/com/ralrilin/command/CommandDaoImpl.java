/*
 * Maps Command objects to rows of the Command table and back over a Room database handle. The
 * constructor builds fixed-SQL adapters and shared statements once. Write methods run them inside
 * a transaction, except deleteByIds, which compiles its own statement per call. Read methods bind
 * arguments to a pooled query, walk the cursor and turn each row into a Command, using the
 * Command, Type and State converters for the type, params and state columns. rawQuery is the only
 * method that hands an open cursor back to its caller.
 */
package com.ralrilin.command;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the Command table. Every write runs between beginTransaction() and
 * endTransaction(), and endTransaction() sits in a finally block so it runs even when the statement
 * throws. setTransactionSuccessful() is only reached when the statement completes without an
 * exception.
 */
@SuppressWarnings("unchecked")
public final class CommandDaoImpl implements CommandDao {
    /**
     * Database handle shared by every adapter and statement below; each method runs its checks and
     * transactions on it.
     */
    private final androidx.room.RoomDatabase __db;

    /**
     * Insert adapter using OR IGNORE, used by insertAll: a row whose insert would break a
     * constraint is skipped and the rest of the batch goes on.
     */
    private final EntityInsertionAdapter<Command> __insertionAdapterOfCommand;

    /**
     * Insert adapter using OR ABORT, used by insert: a constraint conflict throws instead of being
     * skipped.
     */
    private final EntityInsertionAdapter<Command> __insertionAdapterOfCommand_1;

    /**
     * Deletes by id only; every other field of the passed Command is ignored.
     */
    private final EntityDeletionOrUpdateAdapter<Command> __deletionAdapterOfCommand;

    /**
     * Rewrites all twelve columns of the row whose id matches; save and update both use it.
     */
    private final EntityDeletionOrUpdateAdapter<Command> __updateAdapterOfCommand;

    /**
     * Backs deleteAllExcept; acquired and released around each call so the compiled statement can
     * be reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOthers;

    /**
     * Backs deleteByState, which keeps only the rows with the highest ids.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldest;

    /**
     * Backs deleteAll; it takes no arguments.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds each adapter and shared statement once per DAO instance; their SQL is fixed, so only
     * the bound values change between calls.
     */
    public CommandDaoImpl(androidx.room.RoomDatabase __db) {
        this.__db = __db;
        // Both insert adapters bind the same twelve values in column order; only the conflict
        // clause in the SQL differs.
        this.__insertionAdapterOfCommand = new EntityInsertionAdapter<Command>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL and any other id unchanged, so id 0
                // becomes NULL while id 7 stays 7.
                return "INSERT OR IGNORE INTO `Command` (`id`,`commandId`,`name`,`url`,`type`,`params`,`state`,`failureReason`,`cloudErrorCount`,`commandTopicBase`,`resumeAfterReboot`,`networkErrorCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, final Command value) {
                stmt.bindLong(1, value.getId());
                if (value.getCommandId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCommandId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }
                final String _tmp;
                // Type, params and state are turned into strings by the Command converters, and a
                // null result is stored as SQL NULL rather than as a string.
                _tmp = Command.Type.convert(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = Command.convert(value.getParams());
                if (_tmp_1 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = Command.State.convert(value.getState());
                if (_tmp_2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_2);
                }
                if (value.getFailureReason() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFailureReason());
                }
                // The counters and resumeAfterReboot are bound as plain integers with no null
                // check, so a value is always written for them.
                stmt.bindLong(9, value.getCloudErrorCount());
                if (value.getCommandTopicBase() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getCommandTopicBase());
                }
                stmt.bindLong(11, value.getResumeAfterReboot());
                stmt.bindLong(12, value.getNetworkErrorCount());
            }
        };
        // Same columns and binding order as the adapter above; any change to columns or their
        // order has to be made here, there, in the update adapter and in both readers.
        this.__insertionAdapterOfCommand_1 = new EntityInsertionAdapter<Command>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `Command` (`id`,`commandId`,`name`,`url`,`type`,`params`,`state`,`failureReason`,`cloudErrorCount`,`commandTopicBase`,`resumeAfterReboot`,`networkErrorCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, final Command value) {
                stmt.bindLong(1, value.getId());
                if (value.getCommandId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCommandId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }
                final String _tmp;
                _tmp = Command.Type.convert(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = Command.convert(value.getParams());
                if (_tmp_1 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = Command.State.convert(value.getState());
                if (_tmp_2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_2);
                }
                if (value.getFailureReason() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFailureReason());
                }
                stmt.bindLong(9, value.getCloudErrorCount());
                if (value.getCommandTopicBase() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getCommandTopicBase());
                }
                stmt.bindLong(11, value.getResumeAfterReboot());
                stmt.bindLong(12, value.getNetworkErrorCount());
            }
        };
        this.__deletionAdapterOfCommand = new EntityDeletionOrUpdateAdapter<Command>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Command` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, final Command value) {
                // Only the id is bound; a Command whose id matches no row removes nothing and adds
                // 0 to the count in deleteList.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfCommand = new EntityDeletionOrUpdateAdapter<Command>(__db) {
            @Override
            public String createQuery() {
                // The SET list includes id itself, bound to the same value as the WHERE id, so the
                // key is rewritten to the value it already has.
                return "UPDATE OR ABORT `Command` SET `id` = ?,`commandId` = ?,`name` = ?,`url` = ?,`type` = ?,`params` = ?,`state` = ?,`failureReason` = ?,`cloudErrorCount` = ?,`commandTopicBase` = ?,`resumeAfterReboot` = ?,`networkErrorCount` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, final Command value) {
                stmt.bindLong(1, value.getId());
                if (value.getCommandId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCommandId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }
                final String _tmp;
                _tmp = Command.Type.convert(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = Command.convert(value.getParams());
                if (_tmp_1 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = Command.State.convert(value.getState());
                if (_tmp_2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_2);
                }
                if (value.getFailureReason() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFailureReason());
                }
                stmt.bindLong(9, value.getCloudErrorCount());
                if (value.getCommandTopicBase() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getCommandTopicBase());
                }
                stmt.bindLong(11, value.getResumeAfterReboot());
                stmt.bindLong(12, value.getNetworkErrorCount());
                // Parameter 13 feeds the WHERE clause and must carry the same id as parameter 1,
                // or the row would be matched by one id and renumbered to another.
                stmt.bindLong(13, value.getId());
            }
        };
        this.__preparedStmtOfDeleteOthers = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // A row survives if its commandId equals the first argument or its id equals the
                // second. For commandId "a" and id 5, rows (5,"b") and (6,"a") stay and (7,"c")
                // goes. Rows with a NULL commandId are never removed, because the comparison
                // yields NULL.
                String _query = "DELETE FROM Command WHERE commandId != ? AND id != ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteOldest = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Keeps the newest rows by id and deletes the rest: with ids 1 to 5 and a limit of
                // 3, the subquery picks 5, 4 and 3, so rows 1 and 2 are deleted. A limit of 0
                // keeps nothing, so every row goes. A negative limit means no bound in SQLite, so
                // nothing is deleted.
                String _query = "DELETE FROM Command WHERE id NOT IN (SELECT id FROM Command ORDER BY id DESC LIMIT ? )";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row is removed and executeUpdateDelete
                // reports how many.
                String _query = "DELETE from Command";
                return _query;
            }
        };
    }

    /**
     * Inserts all commands through the OR IGNORE adapter and returns the list produced by
     * insertAndReturnIdsList(). The result is only returned after setTransactionSuccessful() has run.
     */
    @Override
    public List<Long> insertAll(final List<? extends Command> commands) {
        __db.assertNotSuspendingTransaction();
        // The whole batch shares one transaction, so either every row that was not ignored is
        // committed or, if the adapter throws, none are.
        __db.beginTransaction();
        try {
            // The list holds one id per input command, in the same order as the input.
            List<Long> _result = __insertionAdapterOfCommand.insertAndReturnIdsList(commands);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByIds(final String[] ids) {
        __db.assertNotSuspendingTransaction();
        // The SQL is built on each call because the number of placeholders follows ids.length; for
        // example, {"a","b"} yields DELETE FROM Command WHERE commandId IN (?,?).
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // One placeholder per array entry. A NULL entry never equals a commandId, so it removes
        // nothing.
        _stringBuilder.append("DELETE FROM Command WHERE commandId IN (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.length);
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        // Compiled before the transaction starts; binding indexes then run from 1 in array order,
        // matching the placeholders one to one.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Command getById(final long id) {
        final String _sql = "SELECT * FROM Command WHERE id = ?";
        // Pooled query with one argument slot; release() in the finally block hands it back
        // whether or not reading throws.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once before reading, and a missing column
            // throws rather than letting the wrong field be read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "commandId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfFailureReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failureReason");
            final int _cursorIndexOfCloudErrorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudErrorCount");
            final int _cursorIndexOfCommandTopicBase = CursorUtil.getColumnIndexOrThrow(_cursor, "commandTopicBase");
            final int _cursorIndexOfResumeAfterReboot = CursorUtil.getColumnIndexOrThrow(_cursor, "resumeAfterReboot");
            final int _cursorIndexOfNetworkErrorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "networkErrorCount");
            final Command _result;
            // Only the first row is read and any further rows are ignored; an empty cursor gives
            // null, so callers must check for null.
            if(_cursor.moveToFirst()) {
                _result = new Command();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpCommandId;
                _tmpCommandId = _cursor.getString(_cursorIndexOfCommandId);
                _result.setCommandId(_tmpCommandId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _result.setUrl(_tmpUrl);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfType);
                // Text columns go back through the same converters used for writing, so a stored
                // NULL reaches them as null.
                _result.setType(Command.Type.convert(_tmp));
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfParams);
                _result.setParams(Command.convert(_tmp_1));
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfState);
                _result.setState(Command.State.convert(_tmp_2));
                final String _tmpFailureReason;
                _tmpFailureReason = _cursor.getString(_cursorIndexOfFailureReason);
                _result.setFailureReason(_tmpFailureReason);
                final int _tmpCloudErrorCount;
                _tmpCloudErrorCount = _cursor.getInt(_cursorIndexOfCloudErrorCount);
                _result.setCloudErrorCount(_tmpCloudErrorCount);
                final String _tmpCommandTopicBase;
                _tmpCommandTopicBase = _cursor.getString(_cursorIndexOfCommandTopicBase);
                _result.setCommandTopicBase(_tmpCommandTopicBase);
                final int _tmpResumeAfterReboot;
                _tmpResumeAfterReboot = _cursor.getInt(_cursorIndexOfResumeAfterReboot);
                _result.setResumeAfterReboot(_tmpResumeAfterReboot);
                final int _tmpNetworkErrorCount;
                _tmpNetworkErrorCount = _cursor.getInt(_cursorIndexOfNetworkErrorCount);
                _result.setNetworkErrorCount(_tmpNetworkErrorCount);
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
    public int countById(final String id) {
        final String _sql = "SELECT COUNT(*) FROM Command WHERE commandId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL, and commandId = NULL is never true in SQL, so the count comes out
        // 0.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) always yields exactly one row, so the 0 branch only guards against an empty
            // cursor.
            if (_cursor.moveToFirst()) {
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
    public int getCommandCount(final String name, final int resumeAfterReboot) {
        final String _sql = "SELECT COUNT(*) FROM Command WHERE name = ? AND resumeAfterReboot = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // As in countById, a null name matches no row and the count is 0.
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        _argIndex = 2;
        // resumeAfterReboot is matched as an integer, so callers must pass the same values the
        // writers store through bindLong.
        _statement.bindLong(_argIndex, resumeAfterReboot);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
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

    /**
     * Single insert through the OR ABORT adapter. On a conflict it throws before
     * setTransactionSuccessful(), and endTransaction() still runs.
     */
    @Override
    public long insert(final Command command) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Unlike insertAll, a single conflicting command ends the call with an exception
            // instead of a returned id.
            long _result = __insertionAdapterOfCommand_1.insertAndReturnId(command);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteList(final List<? extends Command> commands) {
        int _total = 0;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once per command and sums the rows removed; three
            // commands of which one no longer exists give 2.
            _total +=__deletionAdapterOfCommand.handleMultiple(commands);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int save(final Command command) {
        int _total = 0;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the number of rows changed: 1 when a row has the command's id, 0 when none
            // does, and in that case nothing is inserted.
            _total +=__updateAdapterOfCommand.handle(command);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        __db.assertNotSuspendingTransaction();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The returned count is the number of rows removed, 0 on an empty table.
            int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // The shared statement goes back through release() only after endTransaction(), and in
            // every case, so the next caller can take it from acquire() again.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteByState(final int maxAllowed) {
        __db.assertNotSuspendingTransaction();
        // The statement is taken from acquire() before beginTransaction(), and it is handed back
        // through release() in the finally block below.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldest.acquire();
        int _argIndex = 1;
        // maxAllowed becomes the LIMIT of the subquery that picks the rows to keep, not the number
        // of rows to delete.
        _stmt.bindLong(_argIndex, maxAllowed);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteOldest.release(_stmt);
        }
    }

    @Override
    public void deleteAllExcept(final String commandId, final long id) {
        __db.assertNotSuspendingTransaction();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOthers.acquire();
        int _argIndex = 1;
        // A null commandId makes commandId != NULL unknown for every row, so the WHERE clause is
        // never true and nothing is deleted.
        if (commandId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, commandId);
        }
        _argIndex = 2;
        // The second argument protects one row by its numeric id, even when that row's commandId
        // differs.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteOthers.release(_stmt);
        }
    }

    @Override
    public int update(final Command command) {
        int _total = 0;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the same adapter as save, so both methods give the same result for the same
            // command.
            _total +=__updateAdapterOfCommand.handle(command);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Command> getAll() {
        // Rows come back with the highest id first.
        final String _sql = "SELECT * FROM Command ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "commandId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfFailureReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failureReason");
            final int _cursorIndexOfCloudErrorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudErrorCount");
            final int _cursorIndexOfCommandTopicBase = CursorUtil.getColumnIndexOrThrow(_cursor, "commandTopicBase");
            final int _cursorIndexOfResumeAfterReboot = CursorUtil.getColumnIndexOrThrow(_cursor, "resumeAfterReboot");
            final int _cursorIndexOfNetworkErrorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "networkErrorCount");
            // The list is presized to the row count, and moveToNext from the start position visits
            // each row once; an empty table gives an empty list, never null.
            final List<Command> _result = new ArrayList<Command>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Command _item;
                _item = new Command();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpCommandId;
                _tmpCommandId = _cursor.getString(_cursorIndexOfCommandId);
                _item.setCommandId(_tmpCommandId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfType);
                _item.setType(Command.Type.convert(_tmp));
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfParams);
                _item.setParams(Command.convert(_tmp_1));
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfState);
                _item.setState(Command.State.convert(_tmp_2));
                final String _tmpFailureReason;
                _tmpFailureReason = _cursor.getString(_cursorIndexOfFailureReason);
                _item.setFailureReason(_tmpFailureReason);
                final int _tmpCloudErrorCount;
                _tmpCloudErrorCount = _cursor.getInt(_cursorIndexOfCloudErrorCount);
                _item.setCloudErrorCount(_tmpCloudErrorCount);
                final String _tmpCommandTopicBase;
                _tmpCommandTopicBase = _cursor.getString(_cursorIndexOfCommandTopicBase);
                _item.setCommandTopicBase(_tmpCommandTopicBase);
                final int _tmpResumeAfterReboot;
                _tmpResumeAfterReboot = _cursor.getInt(_cursorIndexOfResumeAfterReboot);
                _item.setResumeAfterReboot(_tmpResumeAfterReboot);
                final int _tmpNetworkErrorCount;
                _tmpNetworkErrorCount = _cursor.getInt(_cursorIndexOfNetworkErrorCount);
                _item.setNetworkErrorCount(_tmpNetworkErrorCount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Cursor rawQuery(androidx.sqlite.db.SupportSQLiteQuery query) {
        // The cursor is returned still open, and nothing here closes it, so the caller must close
        // it; unlike the other reads, this one skips assertNotSuspendingTransaction.
        return __db.query(query);
    }

    @Override
    public boolean existsById(String id) {
        // Delegates to the default method of CommandDao, so its behaviour is set there and not in
        // this class.
        return CommandDao.super.existsById(id);
    }
}
