package com.ralrilin.metrics;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrilin.elrarex.models.telemetry_models.SelvarexAPIMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Room access to the SelvarexAPIMetrics table that ElraRexDatabase_Impl creates and validates.
 */
public final class MetricsDaoImpl implements MetricsDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<SelvarexAPIMetrics> __insertionAdapter;

    private final SharedSQLiteStatement __deleteAll;

    public MetricsDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new EntityInsertionAdapter<SelvarexAPIMetrics>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `SelvarexAPIMetrics` (`id`,`timestamp`,`response_time`,`device_name`,`endpoint_url`,`tenant_name`,`response_code`,`method`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SelvarexAPIMetrics value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getTimestamp());
                stmt.bindDouble(3, value.getResponseTime());
                bindText(stmt, 4, value.getDeviceName());
                bindText(stmt, 5, value.getEndPointURL());
                bindText(stmt, 6, value.getTenantName());
                stmt.bindLong(7, value.getResponseCode());
                bindText(stmt, 8, value.getMethod());
            }
        };
        this.__deleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM SelvarexAPIMetrics";
            }
        };
    }

    private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public long insert(SelvarexAPIMetrics metrics) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long id = __insertionAdapter.insertAndReturnId(metrics);
            __db.setTransactionSuccessful();
            return id;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SelvarexAPIMetrics> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SelvarexAPIMetrics ORDER BY timestamp", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<SelvarexAPIMetrics> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SelvarexAPIMetrics _item = new SelvarexAPIMetrics();
                _item.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
                _item.setTimestamp(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp")));
                _item.setResponseTime(_cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "response_time")));
                _item.setDeviceName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "device_name")));
                _item.setEndPointURL(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "endpoint_url")));
                _item.setTenantName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "tenant_name")));
                _item.setResponseCode(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "response_code")));
                _item.setMethod(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "method")));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __deleteAll.acquire();
        __db.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __deleteAll.release(_stmt);
        }
    }
}
