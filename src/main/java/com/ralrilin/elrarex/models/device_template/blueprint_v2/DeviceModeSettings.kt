/*
 * Gson model holding the device_mode string as given, null when absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class DeviceModeSettings(
    @SerializedName("device_mode") val deviceMode: String? = null
)
