/*
 * Gson model holding one mutable optional flag from the "allow_usb_tethering" key.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class UsbTetheringSettings (
    @SerializedName("allow_usb_tethering")
    var allowUsbTethering: Boolean? = null
)
