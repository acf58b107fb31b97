/*
 * Backs DeviceDataRepository2 with the DAO of the TelemetryDatabase obtained for the given
 * Context. Each method forwards directly to one DAO query and adds no threading of its own, so
 * each call runs on whichever thread invokes it.
 */
package app.telemetry.data

import android.content.Context
import io.esper.telemetry.db.DeviceDataDao
import io.esper.telemetry.db.DeviceDataEntity
import io.esper.telemetry.db.TelemetryDatabase

class DaoDeviceDataRepository(
    private val context: Context
) : DeviceDataRepository2 {

    /**
     * The DAO is fetched once, at construction, and every method reuses it.
     */
    private val dao: DeviceDataDao = TelemetryDatabase.getDatabase(context).deviceDataDao()

    override fun getDataToBeSynced(types: List<Int>): List<DeviceDataEntity> = dao.findUnsyncedByTypes(types)

    override fun markSynced(id: Int): Int = dao.markSynced(id)

    override fun getDataPending(types: List<Int>): List<DeviceDataEntity> = dao.findUnsyncedNotOfTypes(types)

    override fun insert(model: DeviceDataEntity): Long = dao.insert(model)

    override fun deleteSyncedBefore(type: Int, timestamp: Long): Int = dao.deleteOfTypeBefore(type, timestamp)

    override fun getLatestTimestamp(type: Int): Long? = dao.getLatestCreatedTime(type)

    override fun getPendingCount(): Long = dao.countUnsynced()

    override fun deleteFirstEntryOfType(type: Int): Int = dao.deleteFirstOfType(type)

    override fun getLatestStringMeta(type: Int): String? = dao.getLatestStringMeta(type)
}
