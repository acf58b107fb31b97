/*
 * Gson model of a device registration reply; snake_case JSON keys map to camelCase properties, and
 * each field defaults to null.
 */
package com.ralrilin.registration

import com.google.gson.annotations.SerializedName

data class DeviceRegResponse (
    @SerializedName("id") var id: String? = null,
    @SerializedName("token") var token: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("approval_status") var approvalStatus: String? = null,
    @SerializedName("group_id") var groupId: String? = null
)
