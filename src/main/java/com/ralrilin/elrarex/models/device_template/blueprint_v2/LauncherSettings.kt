/*
 * Holds the launcher string that Gson maps from the "launcher" JSON key.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class LauncherSettings(
        @SerializedName("launcher")
        val launcher: String? = null
)
