/*
 * Gson model of one landscape wallpaper: its identifier and download URL, both nullable.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2.wallpapers

import com.google.gson.annotations.SerializedName

data class Landscape(
    @SerializedName("wallpaper_id") val wallpaperId: String? = null,
    @SerializedName("download_url") val downloadUrl: String? = null
)
