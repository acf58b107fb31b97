/*
 * Base failure type holding one message; it is open so onboarding and provisioning failures can
 * extend it.
 */
package com.ralrilin.elrarex.models.provisioning_models

open class FailureDetails(val msg: String)
