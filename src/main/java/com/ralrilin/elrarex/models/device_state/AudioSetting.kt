/*
 * Gson-mapped pair naming an audio stream and its volume level under snake_case JSON keys.
 */
package com.ralrilin.elrarex.models.device_state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AudioSetting (
    @SerializedName("audio_stream")
    @Expose
    val audioStream: String,

    @SerializedName("volume_level")
    @Expose
    val volumeLevel: Int
)
