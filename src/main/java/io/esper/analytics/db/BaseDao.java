package io.esper.analytics.db;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

/**
 * Common writes and the raw query that every Room DAO of the app database implements, so that
 * the content providers can store and read any of its tables.
 */
public interface BaseDao<T> {

    long insert(T item);

    List<Long> insertAll(List<? extends T> items);

    int update(T item);

    int deleteAll();

    Cursor rawQuery(SupportSQLiteQuery query);

    /**
     * Updates each item by its primary key and returns how many rows changed.
     */
    default int updateAll(List<? extends T> items) {
        int total = 0;
        for (T item : items) {
            total += update(item);
        }
        return total;
    }
}
