/*
 * Gson model for one inbox entry; of its fields, HttpInbox reads only commandMessage, which it
 * turns into a Command.
 */
package com.ralrilin.http_inbox

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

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
