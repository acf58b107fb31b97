/*
 * Generic Room DAO contract over the Events table: inserts, deletes and raw queries for an entity
 * type T.
 */
package io.esper.analytics.db

import android.database.Cursor
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery

interface EventDao<T> {

    /**
     * REPLACE overwrites rows whose key clashes, while insert below uses IGNORE and returns -1 for
     * a row it skips.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(stats: List<T>): List<Long>

    @androidx.room.Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(stat: T): Long

    @androidx.room.Delete
    @androidx.room.Transaction
    fun deleteList(eventEntities: List<T>): Int

    @androidx.room.Delete
    @androidx.room.Transaction
    fun deleteEvent(eventEntities: T)

    /**
     * CAUTION: This will erase ALL logs, no time constraints.
     */
    @Query("DELETE FROM Events")
    fun deleteAll() : Int

    @RawQuery()
    fun rawQuery(query: SupportSQLiteQuery): Cursor
}
