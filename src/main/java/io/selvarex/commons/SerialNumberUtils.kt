/*
 * Looks up device serial numbers through vendor-specific routes keyed on Build.MANUFACTURER and
 * Build.MODEL. getCustomSerialNumber maps a manufacturer to a system property name and reads it
 * through SystemProperties. getSerialNumber reads from SerialNumberReader only on one exact
 * manufacturer and model pair. Both return null when the device does not match, and both log and
 * return null when the read throws.
 */
package io.selvarex.commons

import android.os.Build
import app.logging2.Logger
import vendor.allwinner.SerialNumberReader
import java.util.Locale

class SerialNumberUtils {

    companion object {

        @JvmStatic
        fun getCustomSerialNumber(): String? {
            // Lowercasing makes the manufacturer match case-insensitive. Two manufacturers share
            // one property key. An unlisted manufacturer yields null before any property is read.
            return when (android.os.Build.MANUFACTURER.lowercase(Locale.getDefault())) {
                "ubx" -> "persist.sys.product.serialno"
                "samsung" -> "ril.serialnumber"
                "urovo" -> "persist.sys.product.serialno"
                else -> null
            }?.let {
                try {
                    Logger.info(
                        "CustomSerialNumberUtils",
                        "populateHardwareInfo: checking for custom serial number"
                    )
                    // apply logs and then hands back the property string itself, so an empty
                    // property comes back as "" rather than null.
                    SystemProperties.getInstance().getProperty(it).apply {
                        Logger.info(
                            "CustomSerialNumberUtils",
                            "populateHardwareInfo: customSerial is '$this'"
                        )
                    }
                } catch (t: Throwable) {
                    Logger.errorWithThrowable(
                        "CustomSerialNumberUtils",
                        "populateHardwareInfo: failed to get custom serial number",
                        t
                    )
                    null
                }
            }
        }

        @JvmStatic
        fun getSerialNumber(): String? {
            Logger.debug(
                "CustomSerialNumberUtils",
                "getSerialNumber: Manufacturer: ${Build.MANUFACTURER}, Model: ${Build.MODEL}"
            )
            // Unlike getCustomSerialNumber, this comparison is exact and case-sensitive on both
            // manufacturer and model.
            return if ("Allwinner" == Build.MANUFACTURER && "QUAD-CORE T3 p1" == Build.MODEL) {
                try {
                    SerialNumberReader.readSerialNumber()
                } catch (e: Throwable) {
                    Logger.errorWithThrowable(
                        "CustomSerialNumberUtils",
                        "getSerialNumber: ",
                        e
                    )
                    null
                }
            } else
                null
        }
    }
}
