/*
 * Samples battery state on demand: flush reads the charge percentage from BatteryManager and the
 * plug source and charging status from the sticky battery-changed broadcast, stores them under
 * fixed keys in an insertion-ordered map and hands that map to onDataReceived. Every instance
 * returns the one lock object held by the companion.
 */
package telemetry.battery

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import app.logging2.Logger
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator
import io.esper.telemetry.models.BATTERY
import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.RawDeviceData

internal class BatteryCollector : DataCongregator() {

    private val tag = "BatteryCongregator"

    companion object {
        private val lock = Any()
    }

    override fun getLock(): Any {
        return lock
    }

    override fun getDeviceDataType(): DeviceDataType {
        return BATTERY
    }

    // AC maps to 1, USB to 2; any other plug state is passed through unchanged
    private fun getPluggedSource(context: Context, batteryStatus: Intent): Int {
        // A missing EXTRA_PLUGGED extra yields -1, which fails both checks and is returned as is.
        val plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        val isAc = plugged == BatteryManager.BATTERY_PLUGGED_AC
        val isUsb = plugged == BatteryManager.BATTERY_PLUGGED_USB
        return if (isAc) BatteryManager.BATTERY_PLUGGED_AC else if (isUsb) BatteryManager.BATTERY_PLUGGED_USB else plugged
    }

    private fun isCharging(context: Context, batteryStatus: Intent): Boolean {
        val chargingStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // FULL counts as charging, so a device at 100% on a charger reports true; a missing extra
        // gives -1 and therefore false.
        return chargingStatus == BatteryManager.BATTERY_STATUS_CHARGING || chargingStatus == BatteryManager.BATTERY_STATUS_FULL

    }

    override fun isSupported(context: Context, telemetryConfig: TelemetryConfig): Boolean {
        return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    }

    override fun isValid(context: Context, telemetryConfig: TelemetryConfig, rawDeviceDataMap: Map<String, RawDeviceData>?): Boolean {
        return true
    }

    override fun computeDataHash(rawDeviceDataMap: Map<String, RawDeviceData>?): String? {
        // Values are joined in map order, which flush makes capacity, power source, status; a null
        // map gives null.
        return rawDeviceDataMap?.values?.joinToString(separator = "|")
    }

    override fun flush(context: Context) {
        val rawDeviceDataMap = mutableMapOf<String, RawDeviceData>()
        try {
            val batteryManager = (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            // Passing a null receiver only fetches the last sticky ACTION_BATTERY_CHANGED intent
            // without registering anything; the result can be null, which later steps check.
            val batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

            val batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            rawDeviceDataMap["battery_capacity"] = RawDeviceData(batteryLevel)


            val powerSource: Int? = if (batteryStatus != null) getPluggedSource(context, batteryStatus) else null
            rawDeviceDataMap["battery_power_source"] = RawDeviceData(powerSource)
            // BATTERY_PROPERTY_STATUS exists only from API 26; older devices derive the status
            // from the intent and collapse it to CHARGING or NOT_CHARGING, so FULL is reported as
            // CHARGING and a missing intent as NOT_CHARGING.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val chargingStatus = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)
                rawDeviceDataMap["battery_status"] = RawDeviceData(chargingStatus)
            } else {
                val chargingStatus = if (batteryStatus != null && isCharging(context, batteryStatus)) BatteryManager.BATTERY_STATUS_CHARGING else BatteryManager.BATTERY_STATUS_NOT_CHARGING
                rawDeviceDataMap["battery_status"] = RawDeviceData(chargingStatus)
            }

            onDataReceived(context, rawDeviceDataMap)
        } catch (e: Exception) {
            // Any failure drops the whole sample, since onDataReceived is not reached for this
            // flush.
            Logger.debug(tag, "triggerDataCollection: error ${e.message}")
            return
        }

    }
}
