/*
 * Gson model grouping optional home screen and lock screen wallpaper objects, read from the
 * "homescreen" and "lockscreen" keys.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.ralrilin.elrarex.models.device_template.blueprint_v2.wallpapers.HomeScreen
import com.ralrilin.elrarex.models.device_template.blueprint_v2.wallpapers.LockScreen

import com.google.gson.annotations.SerializedName

/**
 * Either key missing from the JSON leaves its field null.
 */
data class WallpaperSettings (
    @SerializedName("homescreen")
    val homeScreen: HomeScreen? = null,

    @SerializedName("lockscreen")
    val lockScreen: LockScreen? = null
)
