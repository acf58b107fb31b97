/*
 * Gson-mapped flag for editing time and date; null when the key is absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class TimeDateSettings(
    @SerializedName("allow_edit_time_date")
    val allowEditTimeDate: Boolean? = null
)
