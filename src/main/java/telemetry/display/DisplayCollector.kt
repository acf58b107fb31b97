/*
 * Reports whether a screen is on: flush asks isScreenOn, stores the answer as 1 or 0 under
 * display_screen_on and passes that one-entry map to onDataReceived, with the companion lock
 * shared by all instances.
 */
package telemetry.display

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.PowerManager
import android.view.Display
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator
import io.esper.telemetry.models.DISPLAY
import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.RawDeviceData

class DisplayCollector : DataCongregator() {

    companion object {
        private val lock = Any()
    }

    override fun getLock(): Any {
        return lock
    }

    override fun getDeviceDataType(): DeviceDataType {
        return DISPLAY
    }

    override fun computeDataHash(rawDeviceDataMap: Map<String, RawDeviceData>?): String? {
        // The hash is the string form of the values collection, so with a single entry it follows
        // that entry's text.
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
        val isScreenOn = isScreenOn(context)
        rawDeviceDataMap["display_screen_on"] = RawDeviceData(if (isScreenOn) 1 else 0)
        onDataReceived(context, rawDeviceDataMap)
    }

    private fun isScreenOn(context: Context): Boolean {
        // From API 20 every display is checked and any state other than OFF or UNKNOWN, such as a
        // doze state, counts as on; with no displays the result is false.
        return if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            for (display in dm.displays) {
                if (display.state != Display.STATE_OFF && display.state != Display.STATE_UNKNOWN) {
                    return true
                }
            }
            false
        } else {
            // Older APIs fall back to the deprecated PowerManager.isScreenOn, treating a missing
            // service as screen off.
            @Suppress("DEPRECATION")
            ((context.getSystemService(Context.POWER_SERVICE)) as PowerManager?)?.isScreenOn
                    ?: false
        }
    }
}
