/*
 * Onboarding failure whose message also fills the base msg, with an optional reason and cause.
 */
package com.ralrilin.elrarex.models.provisioning_models

data class OnboardingFailureDetails(
    val message: String,
    val label: String,
    val reason: String? = null,
    val throwable: Throwable? = null
): FailureDetails(message)
