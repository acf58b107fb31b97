/*
 * Gson model for the alarm_volume JSON integer; a missing key leaves null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class AlarmSettings(@SerializedName("alarm_volume") val alarmVolume: Int? = null)
