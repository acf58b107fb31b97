/*
 * Gson maps the allow_local_app_install flag here; a missing key stays null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class LocalAppInstallSettings(
        @SerializedName("allow_local_app_install")
        val allowLocalAppInstall: Boolean? = null
)
