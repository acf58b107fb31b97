package app.telemetry.data

import io.esper.telemetry.db.DeviceDataEntity

/**
 * Type ids are plain Ints. insert returns a Long id while markSynced takes an Int. All methods
 * return results directly, so callers wait for the storage work to finish.
 */
interface DeviceDataRepository2 {
    /**
     * Fetch unsynced entries for given types.
     */
    fun getDataToBeSynced(types: List<Int>): List<DeviceDataEntity>

    /**
     * Mark a record as synced.
     */
    fun markSynced(id: Int): Int

    /**
     * Pending entries (unsynced) for the provided types.
     */
    fun getDataPending(types: List<Int>): List<DeviceDataEntity>

    /**
     * Insert a telemetry entry.
     */
    fun insert(model: DeviceDataEntity): Long

    /**
     * Delete synced entries older than timestamp for the provided type.
     */
    fun deleteSyncedBefore(type: Int, timestamp:  Long): Int

    /**
     * Get latest entry timestamp for given type.
     */
    fun getLatestTimestamp(type: Int):  Long?

    /**
     * Fetch count of all entries to be synced.
     */
    fun getPendingCount(): Long

    /**
     * Remove the first entry of supplied type
     */
    fun deleteFirstEntryOfType(type: Int): Int

    /**
     * Get stringMeta of the latest entry of supplied type
     */
    fun getLatestStringMeta(type: Int): String?
}
