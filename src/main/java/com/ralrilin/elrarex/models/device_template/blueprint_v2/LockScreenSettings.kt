/*
 * Gson fills three lock screen fields from JSON: a keyguard flag, a password quality string and a
 * minimum length; absent keys stay null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class LockScreenSettings(
        @SerializedName("allow_keyguard")
        val allowKeyguard: Boolean? = null,
        @SerializedName("password_quality")
        val passwordQuality: String? = null,
        @SerializedName("minimum_password_length")
        val minimumPasswordLength: Int? = null
)
