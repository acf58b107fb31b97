/*
 * Gson-mapped MQTT credentials: the JSON key "username" fills userName, and both userName and
 * password may be null when absent.
 */
package com.ralrilin.elrarex.models.mqtt

import com.ralrilin.elrarex.models.interfaces.SecretsModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MqttSecretsModel(
    @Expose @SerializedName("username") val userName:String?,
    @Expose val password: String?
) : SecretsModel
