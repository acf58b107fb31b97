/*
 * Carries a time zone lookup result that Gson reads from JSON by each field's key.
 */
package com.ralrilin.elrarex.models.public_api_models

import com.google.gson.annotations.SerializedName

/**
 * Any key absent from the JSON leaves its field null.
 */
data class GoogleTimeZone(
    @SerializedName("status")
    var status: String?,
    @SerializedName("timeZoneId")
    var timeZoneId: String?,
    @SerializedName("timeZoneName")
    var timeZoneName: String?
)
