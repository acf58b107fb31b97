/*
 * Gson model of the allow_camera_access flag, null when the key is absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class CameraSettings(
    @SerializedName("allow_camera_access") val allowCameraAccess: Boolean? = null
)
