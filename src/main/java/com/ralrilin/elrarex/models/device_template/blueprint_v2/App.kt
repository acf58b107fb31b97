/*
 * Gson model for one app entry, mapping its snake_case JSON keys onto nullable Kotlin properties
 * so that any absent key reads back as null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

/**
 * Only managed_config lacks a default, so Kotlin callers must pass it explicitly, and version_code
 * is read as a list of strings rather than a single value.
 */
data class App(
  @SerializedName("app_id") val appId: String? = null,
  @SerializedName("app_version_id") val appVersionId: String? = null,
  @SerializedName("package_name") val packageName: String? = null,
  @SerializedName("installation_rule") val installationRule: String? = null,
  @SerializedName("state") val state: String? = null,
  @SerializedName("managed_config") val managedConfig: Map<String, Any>?,
  @SerializedName("type") val type: String? = null,
  @SerializedName("download_url") val downloadUrl: String? = null,
  @SerializedName("application_name") val applicationName: String? = null,
  @SerializedName("version_code") val versionCode: List<String>? = null,
  @SerializedName("version_name") val versionName: String? = null,
  @SerializedName("hash_string") val hashString: String? = null,
  @SerializedName("min_sdk_version") val minSdkVersion: String? = null
)
