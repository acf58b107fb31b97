/*
 * Reads the device's cumulative mobile and total received/sent byte counters from TrafficStats and
 * hands them to the base congregator under four fixed keys. Each flush builds a new map and passes
 * it to onDataReceived. All instances share one lock.
 */
package telemetry.collectors.mobiledata

import android.content.Context
import android.net.TrafficStats
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator
import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.MOBILE_DATA
import io.esper.telemetry.models.RawDeviceData

class MobileDataCollector: DataCongregator(){

    companion object{
        private val lock = Object()
    }

    override fun isSupported(context: Context, config: TelemetryConfig): Boolean {
       return true
    }

    override fun isValid(context: Context, config: TelemetryConfig, data: Map<String, RawDeviceData>?): Boolean {
       return true
    }

    override fun getLock(): Any {
        return lock
    }

    override fun flush(context: Context) {
        // An insertion-ordered map keeps the values in a fixed order, so the hash string stays
        // comparable between flushes.
        val rawDeviceData = linkedMapOf<String, RawDeviceData>()
        // TrafficStats returns UNSUPPORTED (-1) when a counter is unavailable on the device.
        rawDeviceData["mobile_data_download"] = RawDeviceData(TrafficStats.getMobileRxBytes())
        rawDeviceData["mobile_data_upload"] = RawDeviceData(TrafficStats.getMobileTxBytes())
        rawDeviceData["total_data_download"] = RawDeviceData(TrafficStats.getTotalRxBytes())
        rawDeviceData["total_data_upload"] = RawDeviceData(TrafficStats.getTotalTxBytes())
        onDataReceived(context, rawDeviceData)
    }

    override fun getDeviceDataType(): DeviceDataType {
        return MOBILE_DATA
    }

    override fun computeDataHash(data: Map<String, RawDeviceData>?): String? {
        // Returns null for null data; any counter change alters the string.
        return data?.values?.toString()
    }
}
