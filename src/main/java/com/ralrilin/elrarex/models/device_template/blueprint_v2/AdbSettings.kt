/*
 * Gson model for the allow_adb JSON flag; a missing key leaves null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class AdbSettings(@SerializedName("allow_adb") val allowADB: Boolean? = null)
