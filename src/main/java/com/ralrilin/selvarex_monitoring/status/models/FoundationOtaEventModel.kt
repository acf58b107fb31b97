/*
 * Gson model of an OTA event: a required type and creation timestamp plus optional details.
 */
package com.ralrilin.selvarex_monitoring.status.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FoundationOtaEventModel(
    @Expose @SerializedName("type") val type: String,
    @Expose @SerializedName("createTimeStamp") val createTimeStamp: Long,
    @Expose @SerializedName("details") val details: String? = null
)
