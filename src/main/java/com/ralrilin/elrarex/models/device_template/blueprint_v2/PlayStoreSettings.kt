/*
 * Holds the allow_playstore flag that Gson reads from JSON, or null if missing.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class PlayStoreSettings(
        @SerializedName("allow_playstore")
        val allowPlayStore: Boolean? = null
)
