/*
 * Samples device temperatures and fan speeds through the telemetry data provider and hands them to
 * the DataCongregator base as one map of averaged readings. isSupported limits this to API 24 and
 * up with admin enabled. flush reads current CPU, GPU, battery and skin temperatures plus fan
 * speeds, averages each array, and calls onDataReceived once. The hash joins the map's values, and
 * every map passes isValid.
 */
package app.temperature

import android.content.Context
import android.os.Build
import android.os.HardwarePropertiesManager
import app.logging2.Logger
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator
import io.esper.telemetry.init.TelemetryManager
import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.RawDeviceData
import io.esper.telemetry.models.TEMPERATURE

class TemperatureCongregator : DataCongregator() {
    private val tag = this::class.java.simpleName

    // Temperature zone ids passed to getDeviceTemperatures
    private val CPU_ZONE = HardwarePropertiesManager.DEVICE_TEMPERATURE_CPU
    private val GPU_ZONE = HardwarePropertiesManager.DEVICE_TEMPERATURE_GPU
    private val BATTERY_ZONE = HardwarePropertiesManager.DEVICE_TEMPERATURE_BATTERY
    private val SKIN_ZONE = HardwarePropertiesManager.DEVICE_TEMPERATURE_SKIN

    override fun isSupported(context: Context, config: TelemetryConfig): Boolean {
        // HardwarePropertiesManager exists from API 24 (N), so older devices report unsupported
        // without touching the provider. A null provider also gives false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TelemetryManager.getDataProvider()?.isAdminEnabled(context) == true
        } else {
            false
        }
    }

    override fun flush(context: Context) {
        try {
            // Every zone query in this flush asks for the current temperatures.
            val temperatureSource = HardwarePropertiesManager.TEMPERATURE_CURRENT
            val temperatureData = mutableMapOf<String, RawDeviceData>()
            TelemetryManager.getDataProvider()?.let { dataProvider ->
                val cpuTemperatures = dataProvider.getDeviceTemperatures(context, CPU_ZONE, temperatureSource)
                // A null array from the provider stores a null average rather than skipping the
                // key, so each of the five keys is set in every map that is sent. Averaging an
                // empty array gives NaN.
                temperatureData["current_average_cpu_temperature"] =
                    RawDeviceData(cpuTemperatures?.average(), "Celsius")

                val gpuTemperatures = dataProvider.getDeviceTemperatures(context, GPU_ZONE, temperatureSource)
                temperatureData["current_average_gpu_temperature"] =
                    RawDeviceData(gpuTemperatures?.average(), "Celsius")

                val batteryTemperatures = dataProvider.getDeviceTemperatures(context, BATTERY_ZONE, temperatureSource)
                temperatureData["current_average_battery_temperature"] =
                    RawDeviceData(batteryTemperatures?.average(), "Celsius")

                val skinTemperatures = dataProvider.getDeviceTemperatures(context, SKIN_ZONE, temperatureSource)
                temperatureData["current_average_skin_temperature"] =
                    RawDeviceData(skinTemperatures?.average(), "Celsius")

                val fanSpeeds = dataProvider.getFanSpeeds(context)
                temperatureData["current_average_fan_speed"] =
                    RawDeviceData(fanSpeeds?.average())
                onDataReceived(context, temperatureData)
            } ?: Logger.error(tag, "triggerDataCollection: DpcDataProvider is null")
        } catch (e: Exception) {
            // An exception from any single query drops the whole sample. Nothing is sent for this
            // flush, and the failure is only logged at debug level.
            Logger.debug(tag, "triggerDataCollection: error ${e.message}")
        }
    }

    // Shared lock returned by getLock()
    companion object {
        private val LOCK = Any()
    }

    override fun getLock(): Any = LOCK

    override fun getDeviceDataType(): DeviceDataType = TEMPERATURE

    override fun computeDataHash(data: Map<String, RawDeviceData>?): String? {
        // Values join in the map's iteration order, which for the LinkedHashMap built in flush is
        // cpu, gpu, battery, skin, fan. For example, values A, B, C, D, E give "A|B|C|D|E", so
        // identical readings give identical hashes. A null map gives a null hash.
        return data?.values?.joinToString("|")
    }

    override fun isValid(context: Context, config: TelemetryConfig, data: Map<String, RawDeviceData>?): Boolean {
        return true
    }

}
