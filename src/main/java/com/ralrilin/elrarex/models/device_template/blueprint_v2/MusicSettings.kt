/*
 * Holds the music_volume number from JSON, or null if it is absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class MusicSettings(
        @SerializedName("music_volume")
        val musicVolume: Int? = null
)
