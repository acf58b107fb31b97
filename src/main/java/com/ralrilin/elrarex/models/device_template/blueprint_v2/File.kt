/*
 * Describes one file entry of a device template read from JSON, keeping each field as a nullable
 * string.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

/**
 * destination_path is the only property without a default, so code that builds a File directly
 * must always pass it.
 */
data class File(
        @SerializedName("file_id")
        val fileId: String? = null,

        @SerializedName("name")
        val name: String? = null,

        @SerializedName("file_url")
        val fileUrl: String? = null,

        @SerializedName("hash")
        val hash: String? = null,

        @SerializedName("destination_path") val destination_path: String?,

        @SerializedName("kind")
        val kind: String? = null
)
