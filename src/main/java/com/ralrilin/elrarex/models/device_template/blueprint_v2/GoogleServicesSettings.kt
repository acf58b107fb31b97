/*
 * Groups the Google-related sections of a device template into one JSON object, each under its own
 * key and left null when that key is absent. The sections are separate classes covering work
 * accounts, personal accounts, Play Store, Assistant and factory-reset protection.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class GoogleServicesSettings(
    @SerializedName("afw_account_settings") val afwAccountSettings: AfwAccountSettings? = null,
    @SerializedName("personal_accounts_settings") val personalAccountsSettings: PersonalAccountsSettings? = null,
    @SerializedName("play_store_settings") val playStoreSettings: PlayStoreSettings? = null,
    @SerializedName("google_assistant_settings") val googleAssistantSettings: GoogleAssistantSettings? = null,
    @SerializedName("factory_reset_protection_settings") val factoryResetProtectionSettings: FactoryResetProtectionSettings? = null
)
