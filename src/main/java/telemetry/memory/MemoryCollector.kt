/*
 * Takes a snapshot of RAM and storage in megabytes: flush fills an insertion-ordered map with
 * available RAM, available internal storage from ResourceMonitor, space used on the system
 * partition and, only when removable external storage is mounted, free external space, then passes
 * it to onDataReceived. isRemovableStorageMounted and isExternalStorageMounted gate that last
 * entry, and computeDataHash builds a pipe-joined string from the stored values.
 */
package telemetry.memory

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import app.logging2.Logger
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator
import app.telemetry.resource.ResourceMonitor
import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.MEMORY
import io.esper.telemetry.models.RawDeviceData

/**
 * get memory usage and availability
 */
class MemoryCollector : DataCongregator() {

    private val tag = "MemoryCongregator"

    companion object {
        private val lock = Any()
    }

    override fun getLock(): Any {
        return lock
    }

    override fun getDeviceDataType(): DeviceDataType {
        return MEMORY
    }

    override fun computeDataHash(rawDeviceDataMap: Map<String, RawDeviceData>?): String? {

        // only entries that carry a value take part in the hash
        val dataMap = rawDeviceDataMap?.filterValues { it.value != null }
        return dataMap?.values?.joinToString(separator = "|")
    }

    override fun isSupported(context: Context, telemetryConfig: TelemetryConfig): Boolean {
        return true
    }

    override fun isValid(context: Context, telemetryConfig: TelemetryConfig, rawDeviceDataMap: Map<String, RawDeviceData>?): Boolean {
        return true
    }

    /**
     * No exception is caught here, so a failing system call stops the flush before onDataReceived.
     */
    override fun flush(context: Context) {
        val rawDeviceDataMap = mutableMapOf<String, RawDeviceData>()
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        activityManager.getMemoryInfo(memoryInfo)
        // 1048576 is 1024 * 1024 and integer division truncates, e.g. 1,610,612,735 bytes of free
        // RAM becomes 1535 MB.
        val availableRamMegs = memoryInfo.availMem / 1048576L
        rawDeviceDataMap["available_ram_measured"] = RawDeviceData(availableRamMegs, "MB")


        val availableInternalMegs = ResourceMonitor.getAvailableInternalStorageMegs(context)
        Logger.debug(tag, "getMemoryEvents: availableInternalMegs = $availableInternalMegs, binary prefix = ${Build.VERSION.SDK_INT >= Build.VERSION_CODES.O}")

        rawDeviceDataMap["available_internal_storage_measured"] = RawDeviceData(availableInternalMegs, "MB")

        val rootDirectory = Environment.getRootDirectory()
        val stat = StatFs(rootDirectory.path)
        // Used space on the root directory's partition is total minus available bytes; the Int
        // divisor is widened to Long, so large partitions do not overflow.
        val osOccupiedMegs = ((stat.totalBytes - stat.availableBytes) / (1024 * 1024))
        rawDeviceDataMap["os_occupied_storage_measured"] = RawDeviceData(osOccupiedMegs, "MB")

        // The external entry is omitted rather than set to zero when no removable storage is
        // mounted, which also changes the hash.
        if (isRemovableStorageMounted()) {
            val externalRootDir = Environment.getExternalStorageDirectory()
            val externalStat = StatFs(externalRootDir.path)
            val availableSdCardMegs = externalStat.blockSizeLong * externalStat.availableBlocksLong / 1048576L
            rawDeviceDataMap["available_external_storage_measured"] = RawDeviceData(availableSdCardMegs, "MB")
        }
        onDataReceived(context, rawDeviceDataMap)
    }

    private fun isRemovableStorageMounted(): Boolean {
        return isExternalStorageMounted() && Environment.isExternalStorageRemovable()
    }

    private fun isExternalStorageMounted(): Boolean {
        // A NullPointerException from reading the storage state is logged and treated as not
        // mounted.
        try {
            return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        } catch (npe: NullPointerException) {
            Logger.errorWithThrowable(tag, "isExternalStorageMounted: ${npe.message}", npe)
            return false
        }
    }
}
