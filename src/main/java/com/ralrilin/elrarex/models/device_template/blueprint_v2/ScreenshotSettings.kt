/*
 * Gson-mapped screenshot flag; null when the JSON key is absent or null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class ScreenshotSettings(
    @SerializedName("allow_screenshot")
    val allowScreenshot: Boolean? = null
)
