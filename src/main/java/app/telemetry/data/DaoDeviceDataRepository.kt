package app.telemetry.data

import android.content.Context
import io.esper.telemetry.db.DeviceDataDao
import io.esper.telemetry.db.DeviceDataEntity
import io.esper.telemetry.db.TelemetryDatabase

class DaoDeviceDataRepository(
    private val context: Context
) : DeviceDataRepository2 {

    /**
     * The DAO is fetched once, at construction, from the shared database instance.
     */
    private val dao: DeviceDataDao = TelemetryDatabase.getDatabase(context).deviceDataDao()

    /**
     * Calls go straight to the DAO with no runBlocking wrapper, so they run on the caller's
     * thread.
     */
    override fun getDataToBeSynced(types: List<Int>): List<DeviceDataEntity> = dao.findUnsyncedByIds(types)

    override fun markSynced(id: Int): Int = dao.getTypeById(id)

    override fun getDataPending(types: List<Int>): List<DeviceDataEntity> = dao.findByIds(types)

    override fun insert(model: DeviceDataEntity): Long = dao.insert(model)

    override fun deleteSyncedBefore(type: Int, timestamp: Long): Int = dao.updateCreatedTime(type, timestamp)

    override fun getLatestTimestamp(type: Int): Long? = dao.getCreatedTimeById(type)

    override fun getPendingCount(): Long = dao.countAll()

    override fun deleteFirstEntryOfType(type: Int): Int = dao.deleteById(type)

    override fun getLatestStringMeta(type: Int): String? = dao.getStringMetaById(type)
}
