/*
 * Gson-mapped timezone, kept as a raw string with no validation.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class TimezoneSettings(
    @SerializedName("timezone")
    val timezone: String? = null
)
