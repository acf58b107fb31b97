/*
 * Holds the allow_nfc flag that Gson reads; it is null when missing.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class NFCSettings(
        @SerializedName("allow_nfc")
        val allowNFC: Boolean? = null
)
