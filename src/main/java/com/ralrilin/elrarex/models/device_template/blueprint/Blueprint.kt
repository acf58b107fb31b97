/*
 * Maps a blueprint's id, lock flag and latest revision from the JSON keys id, locked and
 * latest_revision.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.google.gson.annotations.SerializedName

data class Blueprint(
    @SerializedName("id")
    val id: String?,
    @SerializedName("locked")
    val locked: Boolean?,
    @SerializedName("latest_revision")
    val blueprintRevision: BlueprintRevision?
)
