package com.ralrilin.elrarex.models.device_template.blueprint_v2.wallpapers

import h.a.d.x.c

/**
 * Both orientations are nullable and default to null, so callers must check each.
 */
data class HomeScreen(
    @c("portrait") val portrait: Portrait? = null,
    @c("landscape") val landscape: Landscape? = null
)
