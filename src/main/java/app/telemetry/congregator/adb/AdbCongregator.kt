package app.telemetry.congregator.adb

import android.content.Context
import android.provider.Settings
import app.logging2.Logger
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator
import io.esper.telemetry.init.TelemetryManager
import io.esper.telemetry.models.ADB
import io.esper.telemetry.models.RawDeviceData

class AdbCongregator : DataCongregator() {


    companion object {
        private const val TAG = "ADBStateCongregator"
        private val lock = Any()
    }

    override fun getLock() = lock
    override fun getDeviceDataType() = ADB
    /**
     * mutableMapOf keeps insertion order, so the hash string follows the fixed key order used in
     * flush.
     */
    override fun computeDataHash(data: Map<String, RawDeviceData>?): String? {
        return data?.values?.toString()
    }

    override fun flush(context: Context) {
        // With no provider nothing is reported, not even an empty map.
        if (TelemetryManager.getDataProvider() == null) {
            Logger.debug(TAG, "Telemetry DPC data provider is null")
            return
        }
        val dataMap = mutableMapOf<String, RawDeviceData>()
        // A null result from the provider is still wrapped and stored, so these keys are always
        // present.
        dataMap[Settings.Global.ADB_ENABLED] = RawDeviceData(TelemetryManager.getDataProvider()?.getADBState(context, Settings.Global.ADB_ENABLED))
        dataMap["adb_timeout"] = RawDeviceData(TelemetryManager.getDataProvider()?.getADBState(context, "adb_timeout"))
        dataMap["remote_adb_enabled"] = RawDeviceData(TelemetryManager.getDataProvider()?.getADBState(context, "remote_adb_enabled"))
        val adbIp = TelemetryManager.getDataProvider()?.getADBState(context, "remote_adb_ip")
        if (!adbIp?.toString().isNullOrEmpty()) {
            dataMap["remote_adb_ip"] = RawDeviceData(adbIp)
        }
        dataMap["remote_adb_port"] = RawDeviceData(TelemetryManager.getDataProvider()?.getADBState(context, "remote_adb_port"))
        onDataReceived(context, dataMap)
    }

    override fun isValid(context: Context, config: TelemetryConfig, data: Map<String, RawDeviceData>?): Boolean {
        return true
    }

    /**
     * No interval gate here, so every check allows a flush.
     */
    override fun isSupported(context: Context, config: TelemetryConfig): Boolean {
        return true
    }
}
