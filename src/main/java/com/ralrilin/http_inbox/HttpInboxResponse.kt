/*
 * Gson model for one page of results, where next is the cursor that drives pagination.
 */
package com.ralrilin.http_inbox

import com.google.gson.annotations.Expose

data class HttpInboxResponse(
    @Expose
    val next: String?,
    @Expose
    val previous: String?,
    @Expose
    val results: List<HttpInboxCommand?>?
)
