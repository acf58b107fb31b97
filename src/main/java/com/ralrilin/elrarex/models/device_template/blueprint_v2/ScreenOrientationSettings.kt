/*
 * Gson-mapped orientation type, kept as a raw string with no validation.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class ScreenOrientationSettings(
    @SerializedName("orientation_type")
    val orientationType: String? = null
)
