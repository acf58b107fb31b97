/*
 * Gson model wrapping one nullable state string, serialized under key state.
 */
package com.ralrilin.registration

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeviceState (
    @Expose @SerializedName("state") var state : String? = null
)
