/*
 * Lets callers push arbitrary values for a custom telemetry type. replaceData swaps the pending
 * map under syncLock. flush hands a copy to the base onDataReceived, which checks the hash and
 * queues the data for storage, and then empties the pending map. Every device counts as supported
 * and every map as valid, so the only gate is the base class's hash comparison or a forced send.
 */
package app.telemetry.congregator

import android.content.Context
import app.telemetry.config.TelemetryConfig
import com.ralrilin.elrarex.utils.filterNotNullValues
import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.RawDeviceData

class CustomDataCongregator internal constructor(
    context: Context,
    name: String,
    private val typeId: Int
) : DataCongregator() {

    private val typeName: String = name
    private var skipSanityCheck = false
    private var sourcePackage: String? = null
    private val pendingData = mutableMapOf<String, RawDeviceData>()
    /**
     * syncLock guards pendingData between replaceData and flush. lock is the separate lock the
     * base class holds while handing a save to its executor.
     */
    private val syncLock = Any()
    private val lock = Any()
    private val logTag = typeName

    override fun shouldSkipSanityCheck(): Boolean = skipSanityCheck

    override fun flush(context: Context) {
        if (pendingData.isNotEmpty()) {
            synchronized(syncLock) {
                val map = mutableMapOf<String, RawDeviceData>()
                map.putAll(pendingData)
                // A copy is passed so that clearPending on the next line cannot empty the map that
                // onDataReceived was given.
                onDataReceived(context, map)
                clearPending()
            }
        }
    }

    fun setSkipSanityCheck(skip: Boolean) {
        skipSanityCheck = skip
    }

    fun setSourcePackage(source: String) {
        sourcePackage = source
    }

    override fun isSupported(context: Context, config: TelemetryConfig) = true

    override fun isValid(
        context: Context,
        config: TelemetryConfig,
        map: Map<String, RawDeviceData>?
    ): Boolean = true

    /**
     * The hash is the entries' "key=value" string forms joined with "|" in map order. Keys affect
     * it, so {a=1} and {b=1} produce different hashes.
     */
    override fun computeDataHash(map: Map<String, RawDeviceData>?): String? =
        map?.entries?.joinToString(separator = "|") { "${it.key}=${it.value}" }

    override fun getLock(): Any = lock

    override fun getDeviceDataType(): DeviceDataType = DeviceDataType(typeName, typeId)

    override fun resolvePackageName(context: Context): String =
        sourcePackage ?: super.resolvePackageName(context)

    fun clearPending() {
        pendingData.clear()
    }

    /**
     * Replaces rather than merges: pending {a, b} followed by replaceData({a}) leaves only a.
     */
    fun replaceData(map: Map<String, Any?>) = synchronized(syncLock) {
        clearPending()
        pendingData.putAll(map.filterNotNullValues().map { entry ->
            entry.key to RawDeviceData(entry.value)
        }.toMap())
    }

}
