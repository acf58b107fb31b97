/*
 * Gson model for the permission_policy JSON string, kept as raw text; a missing key leaves null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class AppPermissionPolicySettings(@SerializedName("permission_policy") val permissionPolicy: String? = null)
