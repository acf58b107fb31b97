/*
 * Gson-mapped safe-boot flag; null when the JSON key is absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class SafeBootSettings(
    @SerializedName("allow_safe_boot")
    val allowSafeBoot: Boolean? = null
)
