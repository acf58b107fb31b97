/*
 * Holds a device's connectivity and phone-policy settings and exports them one field at a time for
 * a blueprint. Gson reads and writes the properties under their snake_case keys, and a null
 * property means the setting is unset. A caller walks the keys from getAllFields and passes each
 * one to getField, which wraps the value as a BlueprintField. Each BlueprintField carries a string
 * value, a type tag, a group name, the caller's processor and the shared locked flag. The
 * companion builds an instance from BlueprintV2 settings, turning its "allow" flags into this
 * class's "disabled" flags and keeping the number lists only when all numbers are allowed.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.IBlueprintFields
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2
import com.ralrilin.elrarex.models.device_template.blueprint_v2.SavedApSettings
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import com.ralrilin.elrarex.models.device_template.getClassName
import com.ralrilin.elrarex.models.device_template.blueprint.constants.BOOLEAN
import com.ralrilin.elrarex.models.device_template.blueprint.constants.JSON
import com.ralrilin.elrarex.models.device_template.blueprint.constants.LIST
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Every setting is nullable with a null default, so a partial payload leaves the missing settings
 * unset. The one exception is locked, which defaults to false and is copied onto every exported
 * field instead of being exported itself.
 */
data class Connectivity(
    @SerializedName("sms_disabled") val sms_disabled: Boolean? = null,
    @SerializedName("outgoing_calls_disabled") val outgoing_calls_disabled: Boolean? = null,
    @SerializedName("nfc_beam_disabled") val nfc_beam_disabled: Boolean? = null,
    @SerializedName("enable_bluetooth") val enable_bluetooth: Boolean? = null,
    @SerializedName("wifi_state") val wifi_state: Boolean? = null,
    @SerializedName("allow_strict_wifi_synchronization") val allow_strict_wifi_synchronization: Boolean? = null,
    @SerializedName("wifi_settings") val wifi_settings: List<WifiAp>? = null,
    @SerializedName("incoming_numbers_with_tags") val incoming_numbers_with_tags: List<PhonePolicy.CallNumbers>? = null,
    @SerializedName("outgoing_numbers_with_tags") val outgoing_numbers_with_tags: List<PhonePolicy.CallNumbers>? = null,
    @SerializedName("allow_ussd_codes") val allow_ussd_codes: Boolean? = null,
    @SerializedName("ethernet_settings") val ethernet_settings: EthernetSettings? = null,
    @SerializedName("use_only_saved_ap") val use_only_saved_ap: Boolean? = null,
    @SerializedName("locked") val locked: Boolean? = false
) : IBlueprintFields {

    /**
     * These are the keys getField handles, twelve in all, in a different order from the
     * constructor. Locked is not listed, so it is never emitted as a field of its own. Adding a
     * property means adding it both here and as a branch in getField.
     */
    override fun getAllFields(): List<String> {
        return listOf(
            "sms_disabled",
            "outgoing_calls_disabled",
            "enable_bluetooth",
            "wifi_state",
            "allow_strict_wifi_synchronization",
            "wifi_settings",
            "nfc_beam_disabled",
            "incoming_numbers_with_tags",
            "outgoing_numbers_with_tags",
            "allow_ussd_codes",
            "ethernet_settings",
            "use_only_saved_ap"
        )
    }

    /**
     * Returns null when the key is unknown or the matching property is null, so callers can skip
     * unset settings. For example, enable_bluetooth = true gives
     * BlueprintField("enable_bluetooth", "true", BOOLEAN, "connectivity", processor, locked).
     */
    override fun getField(field: String, processor: String?, gson: Gson): BlueprintField? {
        return when (field) {
            "allow_strict_wifi_synchronization" -> this.allow_strict_wifi_synchronization?.let {
                // Booleans go out as their string form under BOOLEAN, JSON objects under JSON and
                // JSON lists under LIST, each tagged with the class name needed to read it back.
                BlueprintField(
                    "allow_strict_wifi_synchronization",
                    it.toString(),
                    BOOLEAN,
                    "connectivity",
                    processor,
                    locked
                )
            }
            "allow_ussd_codes" -> this.allow_ussd_codes?.let {
                // This boolean is grouped under "phone" rather than "connectivity", matching the
                // two number lists below.
                BlueprintField(
                    "allow_ussd_codes",
                    it.toString(),
                    BOOLEAN,
                    "phone",
                    processor,
                    locked
                )
            }
            "ethernet_settings" -> this.ethernet_settings?.let {
                // The whole EthernetSettings object is serialized with the caller's Gson and
                // tagged JSON. The class name is passed along so the value can be deserialized
                // into the same type.
                BlueprintField(
                    "ethernet_settings",
                    gson.toJson(it),
                    JSON,
                    "connectivity",
                    processor,
                    locked,
                    EthernetSettings::class.java.getClassName()
                )
            }
            "enable_bluetooth" -> this.enable_bluetooth?.let {
                BlueprintField(
                    "enable_bluetooth",
                    it.toString(),
                    BOOLEAN,
                    "connectivity",
                    processor,
                    locked
                )
            }
            "wifi_state" -> this.wifi_state?.let {
                BlueprintField(
                    "wifi_state",
                    it.toString(),
                    BOOLEAN,
                    "connectivity",
                    processor,
                    locked
                )
            }
            "nfc_beam_disabled" -> this.nfc_beam_disabled?.let {
                // NFC is the only setting here grouped under "hardware_settings".
                BlueprintField(
                    "nfc_beam_disabled",
                    it.toString(),
                    BOOLEAN,
                    "hardware_settings",
                    processor,
                    locked
                )
            }
            "incoming_numbers_with_tags" -> this.incoming_numbers_with_tags?.let {
                // A set but empty list still yields a field, with the value "[]", because only a
                // null list is skipped. The element class name lets the LIST value be read back as
                // CallNumbers entries.
                BlueprintField(
                    "incoming_numbers_with_tags",
                    gson.toJson(it),
                    LIST,
                    "phone",
                    processor,
                    locked,
                    PhonePolicy.CallNumbers::class.java.getClassName()
                )
            }
            "outgoing_numbers_with_tags" -> this.outgoing_numbers_with_tags?.let {
                BlueprintField(
                    "outgoing_numbers_with_tags",
                    gson.toJson(it),
                    LIST,
                    "phone",
                    processor,
                    locked,
                    PhonePolicy.CallNumbers::class.java.getClassName()
                )
            }
            "sms_disabled" -> this.sms_disabled?.let {
                BlueprintField(
                    "sms_disabled",
                    it.toString(),
                    BOOLEAN,
                    "connectivity",
                    processor,
                    locked
                )
            }
            "outgoing_calls_disabled" -> this.outgoing_calls_disabled?.let {
                BlueprintField(
                    "outgoing_calls_disabled",
                    it.toString(),
                    BOOLEAN,
                    "connectivity",
                    processor,
                    locked
                )
            }
            "wifi_settings" -> this.wifi_settings?.let {
                BlueprintField(
                    "wifi_settings",
                    gson.toJson(it),
                    LIST,
                    "connectivity",
                    processor,
                    locked,
                    WifiAp::class.java.getClassName()
                )
            }
            "use_only_saved_ap" -> this.use_only_saved_ap?.let {
                // This setting is a BOOLEAN like the others, but unlike them it also passes
                // SavedApSettings' class name as the extra argument.
                BlueprintField(
                    "use_only_saved_ap",
                    it.toString(),
                    BOOLEAN,
                    "connectivity",
                    processor,
                    locked,
                    SavedApSettings::class.java.getClassName()
                )
            }
            else -> null
        }
    }

    companion object {
        /**
         * Each property comes from a null-safe chain, so a missing settings block, or any missing
         * sub-block, leaves that property null rather than failing.
         */
        fun getConnectivityFromBlueprintV2(blueprintV2: BlueprintV2): Connectivity {
            val outgoingCallsDisabled: Boolean? =
                when (blueprintV2.settings?.outgoingNumbersSettings?.allowAllNumbers) {
                    true -> {
                        blueprintV2.settings?.outgoingNumbersSettings?.allowedNumbers?.isEmpty() == true &&
                                blueprintV2.settings?.outgoingNumbersSettings?.allowUssdCodes == false
                    }
                    // An explicit false for allowAllNumbers yields false, while a null
                    // allowAllNumbers falls to the else branch and leaves the setting unset.
                    false -> false
                    else -> null
                }

            // The SMS and NFC allow flags are inverted with ?.not(), so allowSMS = true becomes
            // sms_disabled = false and null stays null. Each Wi-Fi network is copied field by
            // field into a WifiAp, with a null SSID replaced by an empty string.
            return Connectivity(
                sms_disabled = blueprintV2.settings?.smsSettings?.allowSMS?.not(),
                outgoing_calls_disabled = outgoingCallsDisabled,
                nfc_beam_disabled = blueprintV2.settings?.nfcSettings?.allowNFC?.not(),
                enable_bluetooth = blueprintV2.settings?.bluetoothSettings?.allowBluetooth,
                wifi_state = blueprintV2.settings?.wifiSettings?.allowWifi,
                allow_strict_wifi_synchronization = blueprintV2.settings?.strictWifiSynchronizationSettings?.allowStrictWifiSynchronization,
                wifi_settings = blueprintV2.settings?.wifiNetwork?.map { wifi ->
                    WifiAp(
                        wifiSsid = wifi.wifiSsid ?: "",
                        wifiPassword = wifi.wifiPassword,
                        wifiSecurityType = wifi.wifiSecurityType,
                        wifiPhase2Auth = wifi.wifiPhase2Auth,
                        wifiEapMethod = wifi.wifiEapMethod,
                        identity = wifi.identity,
                        anonymousIdentity = wifi.anonymousIdentity,
                        domain = wifi.domain,
                        hidden = wifi.hidden
                    )
                },
                // No value is set unless allow all numbers is enabled.
                incoming_numbers_with_tags = when(blueprintV2.settings?.incomingNumbersSettings?.allowAllNumbers) {
                    true -> blueprintV2.settings?.incomingNumbersSettings?.allowedNumbers
                    else -> null
                },
                outgoing_numbers_with_tags = when(blueprintV2.settings?.outgoingNumbersSettings?.allowAllNumbers) {
                    // This uses the same gate as incoming_numbers_with_tags, but reads the
                    // outgoing settings.
                    true -> blueprintV2.settings?.outgoingNumbersSettings?.allowedNumbers
                    else -> null
                },
                allow_ussd_codes = when(blueprintV2.settings?.outgoingNumbersSettings?.allowAllNumbers) {
                    // This shares the outgoing allowAllNumbers gate. When that flag is false,
                    // outgoing_calls_disabled becomes false while both the outgoing list and
                    // allow_ussd_codes stay null, so getField emits neither of them.
                    true -> blueprintV2.settings?.outgoingNumbersSettings?.allowUssdCodes
                    else -> null
                },
                ethernet_settings = blueprintV2.settings?.ethernetSettings,
                use_only_saved_ap = blueprintV2.settings?.savedApSettings?.useOnlySavedAp
            )
        }
    }
}
