package com.ralrilin.elrarex.models.csdk

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Will never need to directly use this class in the code,
 * it's just present to help with parsing the JSON response that contains device secret information
 */
data class CsdkSecretsOuterModel (
    @SerializedName("results")
    @Expose
    val secretsList: List<CsdkSecretsModel>?
)
