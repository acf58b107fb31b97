package com.ralrilin.elrarex.models.csdk

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ralrilin.elrarex.models.interfaces.SecretsModel

/**
 * Model corresponding to the JSON object we'll get back from fetching the Device Secrets for CSDK
 */
data class CsdkSecretsModel (
    @SerializedName("csdkLicenseKey")
    @Expose
    val licenseKey: String?
): SecretsModel
