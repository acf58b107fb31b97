/*
 * Holds the hash, link and JSON of a content item, serialized by Gson under keys matching the
 * property names.
 */
package com.alviza.installer.download

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ContentInfo(
    @Expose
    @SerializedName("contentHash")
    val contentHash: String,
    @Expose
    @SerializedName("contentLink")
    val contentLink: String,
    @Expose
    @SerializedName("contentJson")
    val contentJson: String
) {}
