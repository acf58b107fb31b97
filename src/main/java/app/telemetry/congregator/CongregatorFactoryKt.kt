/*
 * Turns the device data types into started telemetry congregators. startAll gets the types,
 * including custom ones, from getDeviceDataTypes. getCongregators then builds one congregator per
 * type with createCongregator, drops types that have none, and keeps only those whose isDue check
 * passes. That check needs the type to be enabled in config, at least the configured update
 * interval to have passed since its last stored entry, and the device to support it. Each kept
 * congregator is started, which sets up its handler thread and flushes it. When nothing is due the
 * result is null rather than an empty list.
 */
package app.telemetry.congregator

import android.content.Context
import app.logging2.Logger
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.accessibility.AccessibilityCongregator
import app.telemetry.congregator.adb.AdbCongregator
import app.telemetry.congregator.appdatausage.AppDataUsageCongregator
import app.telemetry.congregator.appstats.AppStatsCongregator
import app.temperature.TemperatureCongregator
import io.esper.telemetry.datasource.actrecog.ActivityRecognitionCongregator
import io.esper.telemetry.datasource.location.LocationCongregator
import io.esper.telemetry.models.ACCESSIBILITY
import io.esper.telemetry.models.ACTIVITY_RECOGNITION
import io.esper.telemetry.models.ADB
import io.esper.telemetry.models.APP_DATA_USAGE
import io.esper.telemetry.models.APP_USAGE_STAT
import io.esper.telemetry.models.BATTERY
import io.esper.telemetry.models.DISPLAY
import io.esper.telemetry.models.DefineCustomDeviceDataTypes
import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.INPUT_DEVICES_DATA
import io.esper.telemetry.models.KIOSK_DATA
import io.esper.telemetry.models.LOCATION
import io.esper.telemetry.models.MEMORY
import io.esper.telemetry.models.MOBILE_DATA
import io.esper.telemetry.models.NETWORK_SIGNAL_STRENGTH_AND_LINK_INFO
import io.esper.telemetry.models.TEMPERATURE
import telemetry.battery.BatteryCollector
import telemetry.collectors.mobiledata.MobileDataCollector
import telemetry.collectors.network.NetworkInfoCollector
import telemetry.display.DisplayCollector
import telemetry.input.InputCollector
import telemetry.kiosk.KioskCollector
import telemetry.memory.MemoryCollector

/**
 * Returns null, not an empty list, when no type yields a due congregator, and keeps the order of
 * deviceDataTypes.
 */
fun getCongregators(
    context: Context,
    deviceDataTypes: List<DeviceDataType>,
    config: TelemetryConfig,
    customDeviceDataTypes: DefineCustomDeviceDataTypes?
) = deviceDataTypes
    .mapNotNull { deviceDataType -> createCongregator(deviceDataType, customDeviceDataTypes) }
    .filter { dataCongregator -> dataCongregator.isDue(context, config) }
    .toList()
    .let {
        it.ifEmpty { null }
    }


internal fun getDeviceDataTypes(customDeviceDataTypes: DefineCustomDeviceDataTypes?): List<DeviceDataType> {
    return DeviceDataType.values(customDeviceDataTypes)
}

internal fun createCongregator(
    deviceDataType: DeviceDataType,
    customDeviceDataTypes: DefineCustomDeviceDataTypes?
): DataCongregator? {
    return try {
        // Any type not listed here goes to the custom definitions. If customDeviceDataTypes is
        // null this yields null, and the type is skipped.
        when {
            // LOCATION and ACTIVITY_RECOGNITION are referenced rather than constructed, so
            // repeated calls return the same instance. The other built-in types get a new instance
            // on each call.
            deviceDataType == LOCATION -> LocationCongregator
            deviceDataType == MEMORY -> MemoryCollector()
            deviceDataType == ACTIVITY_RECOGNITION -> ActivityRecognitionCongregator
            deviceDataType == APP_USAGE_STAT -> AppStatsCongregator()
            deviceDataType == TEMPERATURE -> TemperatureCongregator()
            deviceDataType == BATTERY -> BatteryCollector()
            deviceDataType == APP_DATA_USAGE -> AppDataUsageCongregator()
            deviceDataType == DISPLAY -> DisplayCollector()
            deviceDataType == NETWORK_SIGNAL_STRENGTH_AND_LINK_INFO -> NetworkInfoCollector()
            deviceDataType == ADB -> AdbCongregator()
            deviceDataType == MOBILE_DATA -> MobileDataCollector()
            deviceDataType == KIOSK_DATA -> KioskCollector()
            deviceDataType == INPUT_DEVICES_DATA -> InputCollector()
            deviceDataType == ACCESSIBILITY -> AccessibilityCongregator()
            else -> customDeviceDataTypes?.getDataCongregatorForType(deviceDataType)
        }
    } catch (e: VerifyError) {
        // Only a VerifyError, such as one thrown when a congregator class fails bytecode
        // verification on this device, is caught. It is logged and that type is dropped, while
        // other exceptions reach the caller.
        Logger.errorWithThrowable(
            "Device Data Aggregator", e.message, e
        )
        null
    }
}

fun startAll(
    config: TelemetryConfig,
    context: Context,
    customDeviceDataTypes: DefineCustomDeviceDataTypes? = null
): List<DataCongregator>? {
    val congregators = getCongregators(
        context,
        getDeviceDataTypes(customDeviceDataTypes),
        config,
        customDeviceDataTypes
    )
    congregators?.forEach { dataCongregator ->
        dataCongregator.start(context)
    }
    return congregators
}
