/*
 * Gson model with one optional list of key pairs per device vendor, each mapped to the JSON name
 * in its annotation.
 */
package com.ralrilin.elrarex.models

import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPair

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All four lists default to null, so a vendor key missing from the JSON leaves null rather than an
 * empty list.
 */
data class OemSettings(
    @Expose
    @SerializedName("bluebirdConfig")
    val bluebirdConfig: List<KeyPair>? = null,
    @Expose
    @SerializedName("samsungConfig")
    val samsungConfig : List<KeyPair>? = null,
    @Expose
    @SerializedName("lenovoConfig")
    val lenovoConfig : List<KeyPair>? = null,
    @Expose
    @SerializedName("tesConfig")
    val tesConfig : List<KeyPair>? = null
)
