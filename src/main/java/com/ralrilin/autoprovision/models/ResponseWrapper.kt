/*
 * Gson envelope pairing an optional count with an optional results list.
 */
package com.ralrilin.autoprovision.models

import com.google.gson.annotations.SerializedName

data class ResponseWrapper<T> (
    @SerializedName("count") val count: Int?,
    @SerializedName("results") val results: List<T>?
)
