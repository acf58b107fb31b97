/*
 * Gson model of a password policy; both fields are nullable and default to null when absent.
 */
package com.ralrilin.registration

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DevicePasswordPolicy (
    @Expose @SerializedName("passwordQuality") var passwordQuality : String? = null,
    @Expose @SerializedName("minimumPasswordLength") var minimumPasswordLength : Int? = null
)
