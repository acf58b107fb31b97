package com.ralrilin.commons

import android.os.Build
import com.google.gson.annotations.SerializedName

/** Checks that current device is listed in config */
internal class DeviceModelChecker {

    /**
     * Manufacturers and models of the devices
     * Example:
     *
     * {
     *     "apple": ["iPhone", "iPhone 6", "iPhone 6S"],
     *     "oneplus": ["A0001", "A0003", "A6010"]
     * }
     */
    @SerializedName("devices")
    private var devices: Map<String, List<String>>? = null

    /**
     * False when no devices map is configured. Manufacturer and model match ignoring case; only
     * the first matching manufacturer key is checked.
     */
    fun isDeviceListed(): Boolean {
        val devices = devices ?: return false

        val manufacturer = devices.keys
            .firstOrNull { it.equals(other = Build.MANUFACTURER, ignoreCase = true) }
            ?: return false

        val models = devices[manufacturer] ?: return false

        return models.any { it.equals(other = Build.MODEL, ignoreCase = true) }
    }
}
