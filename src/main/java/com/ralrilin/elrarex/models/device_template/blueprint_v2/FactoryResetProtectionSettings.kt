/*
 * Holds the factory-reset-protection part of a device template read from JSON, pairing an on/off
 * flag with the accounts listed for that protection; the account list defaults to empty.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName
import com.ralrilin.elrarex.models.device_template.blueprint.SecurityPolicy

data class FactoryResetProtectionSettings(
    @SerializedName("allow_factory_reset_protection") val allowFactoryResetProtection: Boolean? = null,
    @SerializedName("frp_google_accounts") val frpGoogleAccounts: List<SecurityPolicy.FrpAccount> = emptyList()
)
