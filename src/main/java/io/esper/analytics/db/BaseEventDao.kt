/*
 * Room DAO with queries on the Events table, written with EventEntity's column constants so the
 * SQL matches the entity.
 */
package io.esper.analytics.db

import androidx.room.Dao
import androidx.room.Query
import app.sync.AbstractRecordStore

@Dao
abstract class BaseEventDao : AbstractRecordStore<EventEntity>() {

    /**
     * Deletes every [EventEntity] whose timestamp is at or before the passed in [timestamp].
     */
    @Query("DELETE FROM Events WHERE ${EventEntity.TIMESTAMP_COLUMN_NAME} <= :timestamp")
    abstract fun deleteEventsBefore(timestamp: Int)

    /**
     * Pages oldest first: offset 100 and limit 50 return the 101st to 150th oldest events.
     */
    @Query("SELECT * FROM Events ORDER BY ${EventEntity.TIMESTAMP_COLUMN_NAME} ASC LIMIT :limit OFFSET :offset")
    abstract fun getEvents(offset: Int, limit: Int): List<EventEntity>

    /**
     * Counts ids, the non-null primary key, so every row is counted.
     */
    @Query("SELECT COUNT(${EventEntity.ID_COLUMN_NAME}) FROM Events")
    abstract fun countAll(): Long
}
