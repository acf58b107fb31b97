/*
 * Wraps one nullable JSON flag on whether Google Assistant is allowed.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class GoogleAssistantSettings(
    @SerializedName("allow_google_assistant") val allowGoogleAssistant: Boolean? = null
)
