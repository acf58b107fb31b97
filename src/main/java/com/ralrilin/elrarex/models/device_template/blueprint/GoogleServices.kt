/*
 * Holds one device template's Google-services settings and turns each setting that is set into a
 * BlueprintField row for the "google_services" table. Gson fills the fields from snake_case JSON
 * keys. getAllFields names seven settings, and a caller can pass each name to getField, which
 * returns null when that value is unset. Booleans and the account limit are stored as text, while
 * lists are stored as Gson JSON. The companion builds an instance from a BlueprintV2 by turning
 * its "allow" flags into "disabled" flags and marking the result locked.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.IBlueprintFields
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2
import com.ralrilin.elrarex.models.device_template.getClassName
import com.ralrilin.elrarex.models.device_template.blueprint.constants.BOOLEAN
import com.ralrilin.elrarex.models.device_template.blueprint.constants.INT
import com.ralrilin.elrarex.models.device_template.blueprint.constants.LIST
import com.ralrilin.elrarex.models.device_template.blueprint.constants.STRING_SET
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class GoogleServices(
    @SerializedName("disable_play_store") val disable_play_store: Boolean? = null,
    @SerializedName("google_assistant_disabled") val google_assistant_disabled: Boolean? = null,
    @SerializedName("managed_google_play_disabled") val managed_google_play_disabled: Boolean? = null,

    @SerializedName("max_account") val max_account: Int? = 1,

    @SerializedName("frp_googles") val frp_googles: List<SecurityPolicy.FrpAccount>? = null,

    @SerializedName("emails") val emails: List<String>? = null,
    @SerializedName("domains") val domains: List<String>? = null,
    @SerializedName("locked") val locked: Boolean? = false

) :IBlueprintFields
{
    // locked is left out of this list, so it is never returned as a field of its own; every field
    // carries it instead.
    override fun getAllFields(): List<String> {
        return listOf("disable_play_store", "google_assistant_disabled", "managed_google_play_disabled", "max_account", "frp_googles", "emails", "domains")
    }

    override fun getField(field: String, processor: String?, gson: Gson): BlueprintField? {
        return when(field) {
            "disable_play_store" -> {
                // A null setting gives no field, so unset options are skipped rather than stored
                // as "null".
                disable_play_store?.let { value ->
                    BlueprintField(field, value.toString(), BOOLEAN, TABLE, processor, locked)
                }
            }
            "google_assistant_disabled" -> {
                google_assistant_disabled?.let { value ->
                    BlueprintField(field, value.toString(), BOOLEAN, TABLE, processor, locked)
                }
            }
            "managed_google_play_disabled" -> {
                managed_google_play_disabled?.let { value ->
                    BlueprintField(field, value.toString(), BOOLEAN, TABLE, processor, locked)
                }
            }
            "max_account" -> {
                max_account?.let { value ->
                    BlueprintField(field, value.toString(), INT, TABLE, processor, locked)
                }
            }
            "frp_googles" -> {
                // The list goes out as a JSON array, and the FrpAccount class name is passed as an
                // extra argument next to that JSON.
                frp_googles?.let { value->
                    BlueprintField(field, gson.toJson(value), LIST, TABLE, processor, locked, SecurityPolicy.FrpAccount::class.java.getClassName())
                }
            }
            "emails" -> {
                emails?.let { value->
                    BlueprintField(field, gson.toJson(value), STRING_SET, TABLE, processor, locked)
                }
            }
            "domains" -> {
                domains?.let { value->
                    BlueprintField(field, gson.toJson(value), STRING_SET, TABLE, processor, locked)
                }
            }
            else -> {
                // Unknown names also return null, the same result as an unset value.
                null
            }
        }
    }

    companion object {
        const val TABLE = "google_services"
        fun getGoogleServicesFromBlueprintV2(blueprintV2: BlueprintV2): GoogleServices {
            // Each safe call gives null if any level is missing, and ?.not() keeps that null, so a
            // missing setting stays unset instead of becoming false. For example, allowPlayStore =
            // true gives disable_play_store = false.
            val playStoreEnabled = blueprintV2.settings?.googleServicesSettings?.playStoreSettings?.allowPlayStore
            val playStoreDisabled = playStoreEnabled?.not()

            val googleAssistantEnabled = blueprintV2.settings?.googleServicesSettings?.googleAssistantSettings?.allowGoogleAssistant
            val googleAssistantDisabled = googleAssistantEnabled?.not()

            val afwEnabled = blueprintV2.settings?.googleServicesSettings?.afwAccountSettings?.allowAfwAccountAddition
            val afwDisabled = afwEnabled?.not()

            // An explicit null here replaces the default of 1, so a missing limit gives
            // max_account = null and no field.
            val numberOfPersonalAccounts = blueprintV2.settings?.googleServicesSettings?.personalAccountsSettings?.personalAccountsLimitValue

            val frpGoogleAccounts = blueprintV2.settings?.googleServicesSettings?.factoryResetProtectionSettings?.frpGoogleAccounts

            // Emails and domains are always empty lists, not null, so getField still returns a
            // field for each, with the value "[]".
            val emails = emptyList<String>()
            val domains = emptyList<String>()

            // locked = true marks every field built from this instance as locked.
            return GoogleServices(
                disable_play_store = playStoreDisabled,
                google_assistant_disabled = googleAssistantDisabled,
                managed_google_play_disabled = afwDisabled,
                max_account = numberOfPersonalAccounts,
                frp_googles = frpGoogleAccounts,
                emails = emails,
                domains = domains,
                locked = true
            )
        }
    }
}
