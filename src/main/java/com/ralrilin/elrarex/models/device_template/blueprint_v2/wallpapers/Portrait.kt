package com.ralrilin.elrarex.models.device_template.blueprint_v2.wallpapers

import h.a.d.x.c

/**
 * Same fields as Landscape, but a separate type, so the two can change independently.
 */
data class Portrait(
    @c("wallpaper_id") val wallpaperId: String? = null,
    @c("download_url") val downloadUrl: String? = null,
)
