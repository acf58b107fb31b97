/*
 * Lists connected input devices: flush gets the upper-cased names of every device InputManager
 * reports, stores the list under input_devices only when it is non-empty and calls onDataReceived
 * in both cases, so with no devices an empty map is reported.
 */
package telemetry.input

import android.content.Context
import android.hardware.input.InputManager
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator
import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.INPUT_DEVICES_DATA
import io.esper.telemetry.models.RawDeviceData
import java.util.ArrayList
import java.util.Locale

/**
 * this congregator collects information about what input devices are currently connected.
 */
class InputCollector : DataCongregator() {

    companion object {
        private val lock = Any()
    }

    override fun getLock(): Any {
        return lock
    }

    override fun getDeviceDataType(): DeviceDataType {
        return INPUT_DEVICES_DATA
    }

    override fun computeDataHash(rawDeviceDataMap: Map<String, RawDeviceData>?): String? {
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
        val inputs = listInputDeviceNames(context)

        if (inputs.isNotEmpty()) {
            rawDeviceDataMap["input_devices"] = RawDeviceData(inputs)
        }
        onDataReceived(context, rawDeviceDataMap)
    }

    private fun listInputDeviceNames(context: Context): ArrayList<String> {
        val inputList = ArrayList<String>()

        val inputManager = context.getSystemService(Context.INPUT_SERVICE) as InputManager
        val ids = inputManager.inputDeviceIds

        for (id in ids) {
            // An id can vanish between inputDeviceIds and getInputDevice, which then returns null;
            // such ids are skipped.
            val device = inputManager.getInputDevice(id) ?: continue
            // Names are upper-cased with the device locale and kept in id order, and duplicates
            // are not removed, so two identical keyboards give two equal entries.
            inputList.add(device.name.uppercase(Locale.getDefault()))
        }

        return inputList
    }

}
