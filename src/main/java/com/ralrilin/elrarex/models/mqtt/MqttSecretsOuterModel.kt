/*
 * Wraps the MQTT credential entries read from the JSON "results" array; the list is null if that
 * key is missing.
 */
package com.ralrilin.elrarex.models.mqtt

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MqttSecretsOuterModel(
    @Expose
    @SerializedName("results")
    val secretsList: List<MqttSecretsModel>?
)
