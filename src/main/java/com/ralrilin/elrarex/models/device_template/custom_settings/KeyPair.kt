package com.ralrilin.elrarex.models.device_template.custom_settings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One custom setting of a template: the setting's key and the value to apply.
 */
class KeyPair {
    @Expose
    @SerializedName("key")
    var key: String? = null

    @Expose
    @SerializedName("value")
    var value: String? = null
}
