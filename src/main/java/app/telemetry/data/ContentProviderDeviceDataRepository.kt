/*
 * Adapts DeviceDataRepository2 to a content-provider helper. Every method wraps its helper call in
 * runBlocking, so each call blocks the calling thread until the helper finishes, then returns the
 * helper's result. The only exception is insert, which turns the returned row URI into an id. The
 * same Context is passed to every helper call.
 */
package app.telemetry.data

import android.content.ContentUris
import android.content.Context
import io.esper.telemetry.db.DeviceDataEntity
import io.esper.telemetry.db.DeviceDataEntityContentProviderHelper
import kotlinx.coroutines.runBlocking

class ContentProviderDeviceDataRepository(
    val context: Context
) : DeviceDataRepository2 {

    private val database: DeviceDataEntityContentProviderHelper = DeviceDataEntityContentProviderHelper

    override fun getDataToBeSynced(types: List<Int>): List<DeviceDataEntity> = runBlocking {
        database.getDataToBeSyncedForTypes(context, types)
    }

    override fun markSynced(id: Int) = runBlocking {
        return@runBlocking database.updateAsSyncedForEntry(context, id)
    }

    override fun getDataPending(types: List<Int>): List<DeviceDataEntity> = runBlocking {
        database.getDataPendingToBeSynced(context, types)
    }

    override fun insert(model: DeviceDataEntity): Long = runBlocking {
        val uri = database.insert(context, model)
        // parseId reads the last path segment of the returned URI as the row id. A null URI yields
        // -1, so callers see -1 when the helper returns no URI.
        return@runBlocking uri?.let{ ContentUris.parseId(it) } ?: -1
    }

    override fun deleteSyncedBefore(type: Int, timestamp: Long) = runBlocking {
        return@runBlocking database.deleteSyncedForTypeBeforeTimestamp(context, type, timestamp)
    }

    override fun getLatestTimestamp(type: Int): Long? = runBlocking {
        return@runBlocking database.getLatestEntryTimeStampForType(context, type)
    }

    override fun getPendingCount(): Long = runBlocking {
        return@runBlocking database.getDataToBeSyncedCount(context)
    }

    override fun deleteFirstEntryOfType(type: Int): Int = runBlocking {
        return@runBlocking database.deleteFirstEntryOfType(context, type)
    }

    override fun getLatestStringMeta(type: Int): String?  = runBlocking {
        return@runBlocking database.getLatestStringMetaForType(context, type)
    }
}
