/*
 * Gson model for a blueprint's revision id, application status and id. Every field defaults to
 * null, so an absent JSON key leaves its field null.
 */
package com.ralrilin.selvarex_monitoring.status.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BlueprintDetails(
    @Expose @SerializedName("revision_id") var revisionId: Int? = null,
    @Expose @SerializedName("blueprint_application_status") var blueprintApplicationStatus: Boolean? = null,
    @Expose @SerializedName("blueprint_id") var blueprintId: String? = null
)
