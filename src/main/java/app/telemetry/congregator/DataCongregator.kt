package app.telemetry.congregator

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import app.logging2.Logger
import app.telemetry.config.TelemetryConfig
import app.telemetry.data.DeviceDataRepository
import app.telemetry.data.DeviceDataRepository2
import app.telemetry.resource.ResourceMonitor
import io.esper.telemetry.db.DeviceDataEntity
import io.esper.telemetry.models.DeviceData
import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.NestedDeviceData
import io.esper.telemetry.models.RawDeviceData
import java.util.Calendar
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Base class for one telemetry data type. Subclasses supply the type, lock, flush, support and
 * validity checks and the hash. This class decides whether incoming data is kept, builds the
 * DeviceData and queues the database write.
 */
abstract class DataCongregator {

    private val tag = "DataCongregator"

    abstract fun getLock(): Any

    protected open fun shouldSkipSanityCheck(): Boolean = false

    protected open fun onInitialize(context: Context) = Unit

    private fun isEnabledByConfig(config: TelemetryConfig): Boolean =
        config.isUpdateIrrespective(getDeviceDataType().name, shouldSkipSanityCheck())

    /**
     * Flushes all the existing data in memory to persistent store.
     */
    abstract fun flush(context: Context)

    /**
     * Check if this data type is supported by this device hardware.
     * If unsupported, this data aggregator will not be started.
     *
     * @return true If supported; false otherwise.
     */
    abstract fun isSupported(context: Context, config: TelemetryConfig): Boolean

    /**
     * Check whether data is valid as per the fetch data source logic of the respective data type.
     * @param map : Data received by the fetch data source.
     * @return true if data is valid. false otherwise
     */
    abstract fun isValid(
        context: Context,
        config: TelemetryConfig,
        map: Map<String, RawDeviceData>?
    ): Boolean

    abstract fun getDeviceDataType(): DeviceDataType

    /**
     * Compute the hash as per the data received from the fetch data source.
     * @param map : Data received from the fetch data source.
     * @return : Hash generated based on the data.
     */
    abstract fun computeDataHash(map: Map<String, RawDeviceData>?): String?

    open fun onDataReceived(
        context: Context,
        map: Map<String, RawDeviceData>?
    ) {
        // A null map is logged as a failed sanity test. Otherwise data is kept only when
        // shouldSendData and isValid both pass.
        if (map != null && passesSanityTest(context, TelemetryConfig, map)) {
            Logger.debug(tag, "onDataReceived: Succeeded sanity test for type: ${getDeviceDataType().name}")
            val timestamp = getTimestamp(map)
            val nestedData = toNestedData(map)
            // The DeviceData is built while holding the subclass lock. The insert itself is queued
            // on the executor, so the database work runs after the lock is released.
            synchronized(getLock()) {
                saveDeviceData(
                    context,
                    timestamp,
                    DeviceData(
                        timestamp,
                        TelemetryConfig.getLabels(getDeviceDataType().name),
                        getDeviceDataType().id,
                        nestedData,
                        getDeviceDataType().name,
                        getDeviceDataType().topic,
                        resolvePackageName(context)
                    ),
                    computeDataHash(map)
                )
            }
        } else {
            Logger.debug(tag, "onDataReceived: failed sanity test for type: ${getDeviceDataType().name}")
        }
    }

    private fun saveDeviceData(
        context: Context,
        timestamp: Long,
        data: DeviceData,
        hash: String?
    ) {
        // One executor with a single thread is shared by every congregator. Inserts therefore run
        // one at a time, in the order they were submitted.
        getOrCreateExecutor()?.submit {
            if (!hasSpaceAvailable(context)) {
                getStore(context).deleteFirstEntryOfType(getDeviceDataType().id)
            }
            getStore(context).insert(
                DeviceDataEntity(
                    createdTime = timestamp,
                    type = data.type,
                    data = data,
                    stringMeta = hash,
                    topic = getDeviceDataType().topic
                )
            )
        }
    }

    protected fun getStore(context: Context): DeviceDataRepository2 {
        return DeviceDataRepository.get(context)
    }

    fun initialize(context: Context) = onInitialize(context)

    /**
     * Check whether this congregator is due for start.
     */
    fun isDue(context: Context, config: TelemetryConfig) =
        config.isEnabledFor(getDeviceDataType().name)
            && getTimeSinceLastUpdate(context) >= config.getUpdateInterval(getDeviceDataType().name)
            && isSupported(context, config)

    open fun getTimeSinceLastUpdate(context: Context): Long {
        return System.currentTimeMillis() - getLastUpdatedTimeStamp(context)
    }

    protected fun getLastUpdatedTimeStamp(
        context: Context,
        defaultToStartOfDay: Boolean = true
    ): Long {
        // A stored timestamp of 0 counts as no record. By default it falls back to local midnight
        // today, so a type never stored waits one interval from midnight. For example, at 09:30
        // with no record, the time since the last update is 9.5 hours.
        return readLastUpdatedTime(context).takeIf { it != 0L }
            ?: if (defaultToStartOfDay) startOfDayMillis()
            else 0L
    }

    private fun readLastUpdatedTime(context: Context): Long {
        return getStore(context).getLatestTimestamp(getDeviceDataType().id) ?: 0L
    }

    private fun startOfDayMillis(): Long {
        // Calendar.getInstance uses the default time zone, so midnight here is local midnight.
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    /**
     * In case it is not supported by parent device data type, override this method to provide
     * a custom value.
     */
    protected open fun resolvePackageName(context: Context): String = context.packageName

    /**
     * Convert the incoming data to more nested format.
     */
    open fun toNestedData(data: Map<String, RawDeviceData>): Map<String, NestedDeviceData> {
        // Entries with a null value are removed first, so the !! below cannot throw.
        return filterNonNull(data).map { (key, value) ->
            key to NestedDeviceData(
                TelemetryConfig.getLabels(key),
                value.value!!,
                value.unit
            )
        }.toMap()
    }

    /**
     * In case it is not supported by parent device data type, override this method to provide
     * a custom value.
     */
    protected open fun getTimestamp(data: Map<String, RawDeviceData>): Long =
        System.currentTimeMillis()

    fun start(context: Context) {
        // The handler thread and handler live in the companion, so all congregators share them.
        // The thread is named after the type of whichever instance created it.
        ensureHandler()
        if (handlerThread == null) return
        flush(context)
    }

    /**
     * Data is sent when forced, or when its hash differs from the last stored one.
     */
    protected open fun shouldSendData(
        updateIrrespective: Boolean,
        context: Context,
        map: Map<String, RawDeviceData>
    ): Boolean {
        // A forced update skips the hash lookup entirely. With no stored hash, the data is always
        // sent.
        return updateIrrespective ||
                getStore(context).getLatestStringMeta(getDeviceDataType().id)?.let {
                    it != computeDataHash(map)
                } ?: true
    }

    private fun passesSanityTest(
        context: Context,
        config: TelemetryConfig,
        map: Map<String, RawDeviceData>
    ): Boolean {
        return shouldSendData(isEnabledByConfig(config), context, map)
                && isValid(context, config, map)
    }

    private fun ensureHandler() {
        // A thread that has died or was never created is replaced. The old handler is cleared so
        // that a new one binds to the new thread's looper.
        if (handlerThread?.isAlive != true) {
            handlerThread = HandlerThread(getDeviceDataType().name).also {
                it.start()
                handler = null
            }
        }
        if (handler == null) {
            handler = Handler(handlerThread!!.looper)
        }
    }

    private fun hasSpaceAvailable(context: Context): Boolean {
        val usedInternalStorage = ResourceMonitor.getUsedInternalStorage(context)
        val limit =
            (TelemetryConfig.internalStorageThreshold / 100.0) * ResourceMonitor.getTotalInternalStorage(
                context
            )
        return usedInternalStorage <= limit
    }

    private fun filterNonNull(map: Map<String, RawDeviceData>) =
        map.filter { it.value.value != null }

    companion object {
        private var executor: ExecutorService? = null
        fun getOrCreateExecutor(): ExecutorService? {
            if (executor != null) {
                // isTerminated becomes true only after shutdown and once all queued tasks have
                // finished. An executor that is shut down but still draining is returned as it is.
                if (executor?.isTerminated == true)
                    executor = Executors.newFixedThreadPool(1)
            } else {
                executor = Executors.newFixedThreadPool(1)
            }
            return executor
        }

        private var handler: Handler? = null
        private var handlerThread: HandlerThread? = null

    }

}
