package com.ralrilin.elrarex.models.device_template.blueprint_v2.wallpapers

import h.a.d.x.c

/**
 * Both fields default to null, so an entry may lack an id or a URL.
 */
data class Landscape(
    @c("wallpaper_id") val wallpaperId: String? = null,
    @c("download_url") val downloadUrl: String? = null
)
