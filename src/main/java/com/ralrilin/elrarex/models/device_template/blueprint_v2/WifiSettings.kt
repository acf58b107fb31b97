/*
 * Gson model holding one optional flag from the "allow_wifi" key.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class WifiSettings (
    @SerializedName("allow_wifi")
    val allowWifi: Boolean? = null
)
