/*
 * Reports kiosk mode from the last kiosk event held by TelemetryManager's data provider: an empty
 * result means off, anything else means on plus the event text, and the map goes to
 * onDataReceived.
 */
package telemetry.kiosk

import android.content.Context
import android.text.TextUtils
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator
import io.esper.telemetry.init.TelemetryManager
import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.KIOSK_DATA
import io.esper.telemetry.models.RawDeviceData

class KioskCollector : DataCongregator() {

    companion object {
        private val lock = Any()
    }

    override fun getLock(): Any {
        return lock
    }

    override fun getDeviceDataType(): DeviceDataType {
        return KIOSK_DATA
    }

    override fun computeDataHash(rawDeviceDataMap: Map<String, RawDeviceData>?): String? {
        // The hash changes when kiosk_mode_app appears or disappears, since it is built from all
        // stored values.
        return rawDeviceDataMap?.values?.toString()
    }

    override fun isSupported(context: Context, telemetryConfig: TelemetryConfig): Boolean {
        return true
    }

    override fun isValid(context: Context, telemetryConfig: TelemetryConfig, rawDeviceDataMap: Map<String, RawDeviceData>?): Boolean {
        return true
    }

    override fun flush(context: Context) {
        val rawDeviceDataMap = mutableMapOf<String, RawDeviceData>()
        val dataProvider = TelemetryManager.getDataProvider()
        // With no data provider lastEvent is null, which TextUtils.isEmpty treats like an empty
        // string, so kiosk_mode_status becomes 0 and no kiosk_mode_app entry is added.
        val lastEvent = dataProvider?.getKioskEventData(context)
        if (TextUtils.isEmpty(lastEvent)){
            rawDeviceDataMap["kiosk_mode_status"] = RawDeviceData(0)
        } else {
            rawDeviceDataMap["kiosk_mode_status"] = RawDeviceData(1)
            rawDeviceDataMap["kiosk_mode_app"] = RawDeviceData(lastEvent)
        }
        onDataReceived(context, rawDeviceDataMap)
    }
}
