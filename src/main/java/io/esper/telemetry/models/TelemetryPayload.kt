/*
 * Generic telemetry envelope: metadata serialized under "meta_data", item list, optional priority.
 */
package io.esper.telemetry.models

import com.google.gson.annotations.SerializedName

data class TelemetryPayload<T>(
    @SerializedName("meta_data")
    val metaData: Map<String, Any>,
    val payload: List<T>,
    val priority: Int? = null
)
