/*
 * Gson model of home-screen wallpapers; portrait and landscape each stay null when absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2.wallpapers

import com.google.gson.annotations.SerializedName

data class HomeScreen(
    @SerializedName("portrait") val portrait: Portrait? = null,
    @SerializedName("landscape") val landscape: Landscape? = null
)
