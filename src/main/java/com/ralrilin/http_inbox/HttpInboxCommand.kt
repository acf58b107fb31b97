package com.ralrilin.http_inbox

import h.a.d.x.Expose
import h.a.d.x.SerializedName

/**
 * HttpInbox submits only commandMessage, and an entry whose map is null is skipped.
 */
data class HttpInboxCommand(
    @Expose
    val id: String?,
    @Expose
    val request: String?,
    @Expose
    @SerializedName("command_message")
    val commandMessage: Map<String, String>?,
    @Expose
    val state: String?,
    @Expose
    @SerializedName("created_on")
    val createdOn: String?,
    @Expose
    @SerializedName("updated_on")
    val updatedOn: String?
)
