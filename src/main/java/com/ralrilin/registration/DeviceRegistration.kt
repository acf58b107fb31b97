/*
 * Gson model describing a device: optional group, brand and model plus a non-null list of unique
 * identifiers.
 */
package com.ralrilin.registration

import com.google.gson.annotations.SerializedName

data class DeviceRegistration (
    @SerializedName("group_id") val groupId: String?,
    @SerializedName("unique_identifiers") val uniqueIdentifier: List<UniqueIdentifier>,
    @SerializedName("brand") val brand: String?,
    @SerializedName("model") val model: String?
)
