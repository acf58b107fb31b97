/*
 * Describes one file entry of a blueprint as Gson maps it from JSON keys.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.google.gson.annotations.SerializedName

/**
 * The key "file" fills file_id. Since not every parameter has a default, Gson builds this without
 * the constructor, so missing keys leave hash, kind and addToMediaStore null, not their defaults.
 */
data class File(
    @SerializedName("file")
    val file_id: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("hash")
    val hash: String? = null,

    @SerializedName("kind")
    val kind: String? = null,

    @SerializedName("url")
    val url: String?,

    @SerializedName("file_url")
    val fileUrl: String?,

    @SerializedName("destination_path")
    val destination_path: String?,

    @SerializedName("destination_type")
    val destinationType: String?,

    @SerializedName("add_to_media_store")
    val addToMediaStore: Boolean? = false
)
