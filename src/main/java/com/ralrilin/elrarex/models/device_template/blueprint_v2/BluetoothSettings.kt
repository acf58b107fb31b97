/*
 * Gson model of the allow_bluetooth flag, left null when the key is absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class BluetoothSettings(
    @SerializedName("allow_bluetooth") val allowBluetooth: Boolean? = null
)
