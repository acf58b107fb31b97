/*
 * One device identifier with its integer type, serialized as unique_id and type.
 */
package com.ralrilin.registration

import com.google.gson.annotations.SerializedName

data class UniqueIdentifier (
    @SerializedName("unique_id") val identifier: String,
    @SerializedName("type") val type: Int
)
