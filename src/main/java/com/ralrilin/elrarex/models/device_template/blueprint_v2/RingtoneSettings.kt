/*
 * Holds the ringtone_volume number from JSON, or null if it is absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class RingtoneSettings(
        @SerializedName("ringtone_volume")
        val ringtoneVolume: Int? = null
)
