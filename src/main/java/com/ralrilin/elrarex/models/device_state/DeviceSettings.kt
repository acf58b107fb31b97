/*
 * Holds a device's settings as Gson-mapped fields, each read from or written to the snake_case
 * JSON key in its annotation, with per-stream audio levels nested as a list of AudioSetting
 * entries.
 */
package com.ralrilin.elrarex.models.device_state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable var defaulting to null, so any setting missing from the JSON stays
 * null, and Gson's default serializer omits null fields.
 */
data class DeviceSettings(
    @SerializedName("adb_enabled")
    @Expose
    var adbEnabled: Boolean? = null,

    @SerializedName("adb_timeout")
    @Expose
    var adbTimeout: Long? = null,

    @SerializedName("audio_settings")
    @Expose
    var audioSettings: List<AudioSetting>? = null,

    @SerializedName("brightness_scale")
    @Expose
    var brightnessScale: Int? = null,

    @SerializedName("bluetooth_state")
    @Expose
    var bluetoothState: Boolean? = null,

    @SerializedName("gps_state")
    @Expose
    var gpsState: String? = null,

    @SerializedName("remote_adb_enabled")
    @Expose
    var remoteAdbEnabled: Boolean? = null,

    @SerializedName("remote_adb_ip")
    @Expose
    var remoteAdbIp: String? = null,

    @SerializedName("remote_adb_port")
    @Expose
    var remoteAdbPort: Int? = null,

    @SerializedName("rotation_state")
    @Expose
    var rotationState: String? = null,

    @SerializedName("screen_off_timeout")
    @Expose
    var screenOffTimeout: Long? = null,

    @SerializedName("use_only_saved_ap")
    @Expose
    var useOnlySavedAp: Boolean? = null,

    @SerializedName("wifi_state")
    @Expose
    var wifiState: Boolean? = null
)
