/*
 * Gson model of an upload status; JSON approval_status maps to status, alongside id and reason.
 */
package com.ralrilin.registration

import com.google.gson.annotations.SerializedName

data class DirectoryRecordUploadStatus (

    @SerializedName("id") var id: String? = null,
    @SerializedName("approval_status") var status: String? = null,
    @SerializedName("reason") var reason: String? = null
)
