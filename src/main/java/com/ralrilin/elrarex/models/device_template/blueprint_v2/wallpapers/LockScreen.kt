/*
 * Gson model of lock-screen wallpapers, holding only an optional portrait entry.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2.wallpapers

import com.google.gson.annotations.SerializedName

data class LockScreen(
    @SerializedName("portrait") val portrait: Portrait? = null
)
