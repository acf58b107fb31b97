package com.ralrilin.elrarex.models.device_template.custom_settings

import h.a.d.x.a
import h.a.d.x.c

/**
 * Every field is non-null with no default, so all six values must be supplied when constructing
 * it.
 */
data class NoNetworkFallbackConfig(
    @a  @c("networkFallbackEnabled")
    val networkFallbackEnabled: Boolean,

    @a @c("fallbackDurationFlightModeOn")
    val fallbackDurationFlightModeOn: Long, // duration before enabling fallback while flight mode is on

    @a @c("fallbackDurationOff")
    val fallbackDurationOff: Long,

    @a @c("fallbackDurationReboot")
    val fallbackDurationReboot: Long,

    @a @c("maxResetsInDay")
    val maxResetsInDay: Int, // maximum number of resets allowed in a day

    @a @c("networkFallbackAction")
    val networkFallbackAction: Int, // which fallback action to take
)
