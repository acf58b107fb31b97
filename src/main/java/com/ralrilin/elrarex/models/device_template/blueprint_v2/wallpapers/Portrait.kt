/*
 * Portrait wallpaper entry shared by HomeScreen and LockScreen; both JSON fields are nullable.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2.wallpapers

import com.google.gson.annotations.SerializedName

data class Portrait(
    @SerializedName("wallpaper_id") val wallpaperId: String? = null,
    @SerializedName("download_url") val downloadUrl: String? = null,
)
