/*
 * Holds the hardware part of a device blueprint as a Gson-mapped data class and exposes each
 * setting by name through the IBlueprintFields methods. Callers can take the names from
 * getAllFields and pass each one to getField. getField wraps each set value as a BlueprintField in
 * the "hardware_settings" section. A companion factory builds the same shape from a v2 blueprint,
 * so both sources feed the same lookup.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.IBlueprintFields
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2
import com.ralrilin.elrarex.models.device_template.blueprint.constants.BOOLEAN
import com.ralrilin.elrarex.models.device_template.blueprint.constants.STRING

/**
 * Every property is nullable, so an absent value stays null and getField skips it. locked defaults
 * to false and is copied onto every field that getField returns.
 */
data class HardwareSettings(
    @SerializedName("gps_state") val gps_state: String? = null,
    @SerializedName("usb_file_transfer_disabled") val usb_file_transfer_disabled: Boolean? = null,
    @SerializedName("tethering_disabled") val tethering_disabled: Boolean? = null,
    @SerializedName("camera_disabled") val camera_disabled: Boolean? = null,
    @SerializedName("usb_connectivity_disabled") val usb_connectivity_disabled: Boolean? = null,
    @SerializedName("locked") val locked: Boolean? = false

): IBlueprintFields {
    /**
     * Names the five settings that getField understands. locked is left out because it is applied
     * to every field rather than being a field itself.
     */
    override fun getAllFields(): List<String> {
        return mutableListOf(
            "gps_state",
            "usb_file_transfer_disabled",
            "tethering_disabled",
            "camera_disabled",
            "usb_connectivity_disabled"
        )
    }

    /**
     * Returns null for an unknown name or an unset value. Strings use type STRING; booleans use type
     * BOOLEAN with value "true" or "false". Each field carries the group's locked flag.
     */
    override fun getField(field: String, processor: String?, gson: Gson): BlueprintField? {
        when (field) {
            "gps_state" -> return gps_state?.let { BlueprintField(field,it, type = STRING, section = "hardware_settings", processor = processor, locked=locked) }
            "usb_file_transfer_disabled" -> return usb_file_transfer_disabled?.let { BlueprintField(field,usb_file_transfer_disabled.toString(), type = BOOLEAN, section = "hardware_settings", processor = processor, locked=locked) }
            "tethering_disabled" -> return tethering_disabled?.let { BlueprintField(field,tethering_disabled.toString(), type = BOOLEAN, section = "hardware_settings", processor = processor, locked=locked) }
            "camera_disabled" -> return camera_disabled?.let { BlueprintField(field,camera_disabled.toString(), type = BOOLEAN, section = "hardware_settings", processor = processor, locked=locked) }
            "usb_connectivity_disabled" -> return usb_connectivity_disabled?.let { BlueprintField(field,usb_connectivity_disabled.toString(), type = BOOLEAN, section = "hardware_settings", processor = processor, locked=locked) }
        }
        // Reached for any name outside the five handled above, including "locked".
        return null
    }

    companion object {
        /**
         * gps_state is always filled. allowLocation true gives high accuracy, while false, null or
         * a missing settings chain gives battery saving. The other flags stay null when the v2
         * value is absent; for example, allowCameraAccess = false yields camera_disabled = true.
         * locked is always set to true.
         */
        fun getHardwareSettingsFromBlueprintV2(blueprintV2: BlueprintV2): HardwareSettings {
            // "allow" flags from the v2 blueprint are inverted into "disabled" flags
            return HardwareSettings(
                gps_state = if (blueprintV2.settings?.locationSettings?.allowLocation == true) "LOCATION_MODE_HIGH_ACCURACY" else "LOCATION_MODE_BATTERY_SAVING",
                usb_file_transfer_disabled = blueprintV2.settings?.fileTransferSettings?.allowFileTransfer?.let { !it },
                tethering_disabled = blueprintV2.settings?.usbTetheringSettings?.allowUsbTethering?.let { !it },
                camera_disabled = blueprintV2.settings?.cameraSettings?.allowCameraAccess?.let { !it },
                usb_connectivity_disabled = blueprintV2.settings?.externalDeviceSettings?.allowExternalDeviceMount?.let { !it },
                locked = true
            )
        }
    }

}
