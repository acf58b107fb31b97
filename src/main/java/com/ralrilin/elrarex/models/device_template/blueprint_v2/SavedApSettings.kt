/*
 * Gson-mapped saved-AP flag; null when the JSON key is absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class SavedApSettings(
    @SerializedName("use_only_saved_ap")
    val useOnlySavedAp: Boolean? = null
)
