package com.ralrilin.elrarex.models.device_template.custom_settings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is non-null with no default, so all six values must be supplied when constructing
 * it.
 */
data class NoNetworkFallbackConfig(
    @Expose  @SerializedName("networkFallbackEnabled")
    val networkFallbackEnabled: Boolean,

    @Expose @SerializedName("fallbackDurationFlightModeOn")
    val fallbackDurationFlightModeOn: Long, // duration before enabling fallback while flight mode is on

    @Expose @SerializedName("fallbackDurationOff")
    val fallbackDurationOff: Long,

    @Expose @SerializedName("fallbackDurationReboot")
    val fallbackDurationReboot: Long,

    @Expose @SerializedName("maxResetsInDay")
    val maxResetsInDay: Int, // maximum number of resets allowed in a day

    @Expose @SerializedName("networkFallbackAction")
    val networkFallbackAction: Int, // which fallback action to take
)
