package app.telemetry.congregator.accessibility

import android.content.Context
import app.logging2.Logger
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator
import io.esper.telemetry.init.TelemetryManager
import io.esper.telemetry.models.ACCESSIBILITY
import io.esper.telemetry.models.RawDeviceData

class AccessibilityCongregator : DataCongregator() {

    companion object {
        private const val TAG = "AccessibilityDataCongregator"
        /**
         * Shared by every instance through the companion object. It starts at 0, so the first
         * interval check passes right away.
         */
        private var lastRunTimestamp: Long = 0L
        private val lock = Any()
    }

    override fun isSupported(context: Context, config: TelemetryConfig): Boolean {
        // Both gates must pass: time since the last flush in this process, and time since the
        // stored last update.
        return getTimeSinceLastRun() >= config.getUpdateInterval(getDeviceDataType().name) &&
               getTimeSinceLastUpdate(context) >= config.accessibilityInterval
    }

    override fun getLock() = lock
    override fun getDeviceDataType() = ACCESSIBILITY
    override fun computeDataHash(data: Map<String, RawDeviceData>?): String? {
        return data?.values?.toString()
    }


    fun populateAccessibilityData(context: Context) {
        var data = mapOf<String, RawDeviceData>()
        try {
            // A null provider or a thrown exception leaves an empty map, and that empty map is
            // still passed to onDataReceived.
            data = TelemetryManager.getDataProvider()?.getAccessibilityData(context)
                ?.mapNotNull { (key, value) -> value?.let { key to it } }?.toMap() ?: mapOf()
        } catch (ex: Exception) {
            Logger.errorWithThrowable(TAG, "populateAccessibilityDataTask: Exception while getting app data usage: ", ex)
        }
        onDataReceived(context, data)
    }

    override fun flush(context: Context) {
        populateAccessibilityData(context)
        // Set after collection even when it failed, so a failure still waits a full interval.
        lastRunTimestamp = System.currentTimeMillis()
    }

    override fun isValid(context: Context, config: TelemetryConfig, data: Map<String, RawDeviceData>?): Boolean {
        return true
    }

    fun getTimeSinceLastRun(): Long {
        return System.currentTimeMillis() - lastRunTimestamp
    }
}
