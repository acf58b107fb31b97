/*
 * Gson model holding brightness_value as a nullable Int, null when absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class BrightnessSettings(
    @SerializedName("brightness_value") val brightnessValue: Int? = null
)
