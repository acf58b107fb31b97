/*
 * Describes the outcome of one state change, with optional extras and failure details.
 */
package io.selvarex.commons.provisioning

import com.ralrilin.elrarex.models.provisioning_models.FailureDetails

data class StateEvent(
    val success: Boolean,
    val updateState: Boolean = true,
    var extras: Map<String, Any>?,
    val failureDetails: FailureDetails? = null
)
