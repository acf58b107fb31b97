/*
 * Maps one managed app configuration from JSON: an id, a package name and the configuration as an
 * untyped Gson JsonObject.
 */
package com.ralrilin.elrarex.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.JsonObject

data class ManagedAppConfigurationRequest(

    @SerializedName("id") @Expose
    var id: String?,

    @SerializedName("package_name") @Expose
    var package_name: String?,

    @SerializedName("configuration") @Expose
    var configuration: JsonObject?
)
