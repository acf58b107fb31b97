/*
 * Declares Room queries over the DEVICE_DATA table to count, read, flag and prune telemetry rows,
 * and Room generates their bodies. A row counts as unsynced while synced is 0, and markSynced sets
 * the flag to 1 for one id. The unsynced listings come back grouped by type, oldest first within
 * each type. deleteOfTypeBefore removes only rows already marked synced, while deleteFirstOfType
 * removes the oldest row of a type whatever its flag. Update and delete methods return the number
 * of rows changed.
 */
package io.esper.telemetry.db

import androidx.room.Dao
import androidx.room.Query
import app.sync.AbstractRecordStore

@Dao
abstract class DeviceDataDao : AbstractRecordStore<DeviceDataEntity>() {

    @Query("SELECT COUNT(*) FROM DEVICE_DATA")
    abstract fun countAll(): Long

    /**
     * Ids whose rows are already synced are left out, and ids with no row are skipped.
     */
    @Query("SELECT * FROM DEVICE_DATA WHERE id IN (:ids) AND synced IS 0")
    abstract fun findUnsyncedByIds(ids: List<Int>): List<DeviceDataEntity>

    @Query("SELECT * FROM DEVICE_DATA WHERE id IN (:ids)")
    abstract fun findByIds(ids: List<Int>): List<DeviceDataEntity>

    @Query("DELETE FROM DEVICE_DATA WHERE id IS :id")
    abstract fun deleteById(id: Int): Int

    @Query("UPDATE DEVICE_DATA SET createdTime = :createdTime WHERE id IS :id")
    abstract fun updateCreatedTime(id: Int, createdTime: Long): Int

    /**
     * A single id bound into IN acts as an equality test. Returns null when no row has that id.
     */
    @Query("SELECT createdTime FROM DEVICE_DATA WHERE id IN (:id)")
    abstract fun getCreatedTimeById(id: Int): Long?

    @Query("SELECT stringMeta FROM DEVICE_DATA WHERE id IN (:id)")
    abstract fun getStringMetaById(id: Int): String?

    @Query("SELECT type FROM DEVICE_DATA WHERE id IN (:id)")
    abstract fun getTypeById(id: Int): Int

    @Query("SELECT * FROM DEVICE_DATA WHERE synced = 0 AND type IN (:types) ORDER BY type, createdTime ASC")
    abstract fun findUnsyncedByTypes(types: List<Int>): List<DeviceDataEntity>

    @Query("SELECT * FROM DEVICE_DATA WHERE synced = 0 AND type NOT IN (:types) ORDER BY type, createdTime ASC")
    abstract fun findUnsyncedNotOfTypes(types: List<Int>): List<DeviceDataEntity>

    /**
     * Since id is the primary key, DISTINCT does not change the count: it equals the number of
     * unsynced rows.
     */
    @Query("SELECT COUNT(DISTINCT id) FROM DEVICE_DATA WHERE synced = 0")
    abstract fun countUnsynced(): Long

    @Query("UPDATE DEVICE_DATA SET synced = 1 WHERE id = :id")
    abstract fun markSynced(id: Int): Int

    /**
     * Unsynced rows of the type are kept whatever their age, so only data already flagged synced
     * is pruned.
     */
    @Query("DELETE FROM DEVICE_DATA WHERE synced = 1 AND type = :type AND createdTime < :timestamp")
    abstract fun deleteOfTypeBefore(type: Int, timestamp: Long): Int

    /**
     * The subquery picks the single oldest row of the type by createdTime. The result is 1 when a
     * row was removed and 0 when the type has no rows.
     */
    @Query("DELETE FROM DEVICE_DATA WHERE id IN (SELECT id FROM DEVICE_DATA WHERE type = :type ORDER BY createdTime ASC LIMIT 1)")
    abstract fun deleteFirstOfType(type: Int): Int

    /**
     * Returns the newest row's time for the type, or null when the type has no rows.
     */
    @Query("SELECT createdTime FROM DEVICE_DATA WHERE type = :type ORDER BY createdTime DESC LIMIT 1")
    abstract fun getLatestCreatedTime(type: Int): Long?

    @Query("SELECT stringMeta FROM DEVICE_DATA WHERE type = :type ORDER BY createdTime DESC LIMIT 1")
    abstract fun getLatestStringMeta(type: Int): String?

}
