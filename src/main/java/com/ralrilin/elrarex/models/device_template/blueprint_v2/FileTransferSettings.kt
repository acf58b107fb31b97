/*
 * Wraps one nullable JSON flag on whether file transfer is allowed.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class FileTransferSettings(
    @SerializedName("allow_file_transfer") val allowFileTransfer: Boolean? = null,

)
