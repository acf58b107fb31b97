/*
 * Holds one app entry read from JSON through the Gson key names and turns it into an
 * ApplicationInfo through the applicationInfo property. The secondary constructor builds an entry
 * that carries only a package name and an optional state.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.ralrilin.elrarex.models.device_template.ApplicationInfo

import com.google.gson.annotations.SerializedName

/**
 * application_id is the only parameter with a default, which lets the secondary constructor leave
 * it out.
 */
data class Apps(
    @SerializedName("app_version")
    val app_version: String?,
    @SerializedName("app_version_url")
    val app_version_url: String?,
    @SerializedName("package_name")
    val package_name: String?,
    @SerializedName("application_name")
    val application_name: String?,
    @SerializedName("app_id")
    val application_id: String? = null,
    @SerializedName("version_codes")
    val version_codes: List<String>?,
    @SerializedName("download_url")
    val url: String?,
    @SerializedName("installation_rule")
    val installation_rule: String?,
    @SerializedName("hash_string")
    val hash_string: String?,
    @SerializedName("is_g_play")
    val is_g_play: Boolean?,
    @SerializedName("state")
    val state: String?,
    @SerializedName("managed_config")
    val managed_config: Map<String, Any>?,
    @SerializedName("min_sdk_version")
    val minSdkVersion: String?
) {

    /**
     * Every field except package name and state is null, so Apps("a.b") yields an applicationInfo
     * with only packageName set.
     */
    constructor(packageName: String?, packageState: String? = null) : this(
        app_version = null,
        app_version_url = null,
        package_name = packageName,
        application_name = null,
        version_codes = null,
        url = null,
        installation_rule = null,
        hash_string = null,
        is_g_play = null,
        state = packageState,
        managed_config = null,
        minSdkVersion = null
    )


    /**
     * A new ApplicationInfo is built on each read, so changes made to one returned object are not
     * seen by later reads.
     */
    val applicationInfo: ApplicationInfo
        get() {
            return ApplicationInfo(
                packageName = package_name,
                url = url,
                hashString = hash_string,
                installationRule = installation_rule,
                appVersionId = app_version,
                appVersionUrl = app_version_url,
                applicationName = application_name,
                isGPlay = is_g_play,
                applicationId = application_id,
                appState = state
            ).apply {
                // Only the first listed version code is used
                version_codes?.let {
                    if (it.isNotEmpty()) {
                        // A first code of "42" becomes 42L, a non-numeric one such as "4.2" gives
                        // null, and an empty or null list leaves versionCode unset.
                        versionCode = it[0].toIntOrNull()?.toLong()
                    }
                }
                minSdkVersion?.let {
                    if (it.isNotEmpty()) {
                        this.minSdkVersion = it
                    }
                }
            }
        }

}
