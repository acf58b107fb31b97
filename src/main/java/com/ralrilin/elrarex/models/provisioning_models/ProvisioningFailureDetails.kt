/*
 * Provisioning failure whose message fills the base msg; it requires status, reason and a
 * details-display flag, with an optional throwable and runnable.
 */
package com.ralrilin.elrarex.models.provisioning_models

data class ProvisioningFailureDetails(
    val message: String,
    val label: String,
    val status: String,
    val reason: String,
    val showProvisionDetails: Boolean,
    val throwable: Throwable? = null,
    val runnable: Runnable? = null
): FailureDetails(message)
