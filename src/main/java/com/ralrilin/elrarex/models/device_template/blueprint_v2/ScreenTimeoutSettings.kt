/*
 * Gson-mapped screen timeout as a nullable Int; no range is checked here.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class ScreenTimeoutSettings(
    @SerializedName("screentimeout_value")
    val screenTimeoutValue: Int? = null
)
