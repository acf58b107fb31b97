/*
 * Gson-mapped strict Wi-Fi synchronization flag; a missing or null
 * allow_strict_wifi_synchronization key leaves it null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class StrictWifiSynchronizationSettings(
    @SerializedName("allow_strict_wifi_synchronization")
    val allowStrictWifiSynchronization: Boolean? = null
)
