/*
 * Gson model for the allow_afw_account_addition JSON flag; a missing key leaves null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class AfwAccountSettings(@SerializedName("allow_afw_account_addition") val allowAfwAccountAddition: Boolean? = null)
