/*
 * Gson model pairing a package name with its numeric version code, both exposed under matching
 * JSON names.
 */
package com.ralrilin.elrarex.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PackageVersionInfo (
        @Expose
        @SerializedName("packageName")
        var packageName: String,
        @Expose
        @SerializedName("versionCode")
        var versionCode: Long
)
