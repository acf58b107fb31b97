package com.ralrilin.elrarex.models.device_template.blueprint_v2.wallpapers

import h.a.d.x.c

/**
 * Unlike HomeScreen, this holds only a portrait entry and has no landscape one.
 */
data class LockScreen(
    @c("portrait") val portrait: Portrait? = null
)
