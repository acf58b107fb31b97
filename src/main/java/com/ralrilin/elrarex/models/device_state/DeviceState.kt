/*
 * Wraps a platform tag and optional DeviceSettings as one JSON object.
 */
package com.ralrilin.elrarex.models.device_state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin emits a no-argument constructor, so platform stays
 * "ANDROID" unless the JSON gives another value.
 */
data class DeviceState(
    @SerializedName("platform")
    @Expose
    val platform: String = "ANDROID",

    @SerializedName("device_settings")
    @Expose
    var deviceSettings: DeviceSettings? = null
)
