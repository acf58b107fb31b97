/*
 * Batch insert, batch delete by primary key, and a capped read over FoundationOtaEvents.
 */
package com.ralrilin.selvarex_monitoring.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FoundationOtaEventDao {
    /**
     * REPLACE overwrites any row with the same id, while rows with id 0 get new keys.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEvents(events: List<FoundationOtaEvent>)

    @Delete
    fun deleteEvents(events: List<FoundationOtaEvent>)

    /**
     * There is no ORDER BY, so the order of returned rows is not fixed.
     */
    @Query("SELECT * FROM FoundationOtaEvents LIMIT :limit")
    fun getEvents(limit: Int): List<FoundationOtaEvent>
}
