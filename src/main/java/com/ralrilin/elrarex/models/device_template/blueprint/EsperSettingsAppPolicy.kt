/*
 * Holds one nullable string per device setting as a Gson model for a blueprint's settings app
 * policy. Gson maps each JSON key onto its property and reads no other logic from the class. Every
 * property carries @Expose, so a Gson instance built to exclude fields without that annotation
 * still reads and writes all of them. Because every constructor parameter has a default, Kotlin
 * also emits a no-argument constructor. Gson can build the object through it, so a key missing
 * from the JSON leaves its property null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Multi-word settings accept two key spellings when read. The camelCase "value" name is the
 * primary key, and the snake_case alternate is also accepted. For example, {"auto_rotation":"x"}
 * fills autoRotation with "x". Writing that object back out emits the key "autoRotation", because
 * Gson writes only the primary name. If a document holds both spellings of one setting, Gson keeps
 * whichever it processes last. Single-word settings such as wifi or storage list no alternate and
 * match only their one key. Being a data class, equal policies compare equal field by field, and
 * copy() changes single settings.
 */
data class EsperSettingsAppPolicy(
    @Expose
    @SerializedName("flashlight")
    val flashlight: String? = null,

    @Expose
    @SerializedName("wifi")
    val wifi: String? = null,

    @Expose
    @SerializedName(value = "autoRotation", alternate = ["auto_rotation"])
    val autoRotation: String? = null,

    @Expose
    @SerializedName(value = "kioskAppSelection", alternate = ["kiosk_app_selection"])
    val kioskAppSelection: String? = null,

    @Expose
    @SerializedName(value = "esperBranding", alternate = ["esper_branding"])
    val esperBranding: String? = null,

    @Expose
    @SerializedName(value = "factoryReset", alternate = ["factory_reset"])
    val factoryReset: String? = null,

    @Expose
    @SerializedName("about")
    val about: String? = null,

    @Expose
    @SerializedName("display")
    val display: String? = null,

    @Expose
    @SerializedName("sound")
    val sound: String? = null,

    @Expose
    @SerializedName("keyboard")
    val keyboard: String? = null,

    @Expose
    @SerializedName(value = "inputSelection", alternate = ["input_selection"])
    val inputSelection: String? = null,

    @Expose
    @SerializedName("accessibility")
    val accessibility: String? = null,

    @Expose
    @SerializedName(value = "mobileData", alternate = ["mobile_data"])
    val mobileData: String? = null,

    @Expose
    @SerializedName(value = "dataRoaming", alternate = ["data_roaming"])
    val dataRoaming: String? = null,

    @Expose
    @SerializedName(value = "airplaneMode", alternate = ["airplane_mode"])
    val airplaneMode: String? = null,

    @Expose
    @SerializedName(value = "wifiTethering", alternate = ["wifi_tethering"])
    val wifiTethering: String? = null,

    @Expose
    @SerializedName("reboot")
    val reboot: String? = null,

    @Expose
    @SerializedName("bluetooth")
    val bluetooth: String? = null,

    @Expose
    @SerializedName("language")
    val language: String? = null,

    @Expose
    @SerializedName(value = "timeAndDate", alternate = ["time_and_date"])
    val timeAndDate: String? = null,

    @Expose
    @SerializedName(value = "clearAppData", alternate = ["clear_app_data"])
    val clearAppData: String? = null,

    @Expose
    @SerializedName("storage")
    val storage: String? = null,

    @Expose
    @SerializedName(
        value = "accessibilityResetToDefault",
        alternate = ["accessibility_reset_to_default"]
    )
    val accessibilityResetToDefault: String? = null,

    @Expose
    @SerializedName(
        value = "accessibilityHighContrastText",
        alternate = ["accessibility_high_contrast_text"]
    )
    val accessibilityHighContrastText: String? = null,

    @Expose
    @SerializedName(
        value = "accessibilityCcDeuteranomaly",
        alternate = ["accessibility_cc_deuteranomaly"]
    )
    val accessibilityCcDeuteranomaly: String? = null,

    @Expose
    @SerializedName(
        value = "accessibilityCcProtanomaly",
        alternate = ["accessibility_cc_protanomaly"]
    )
    val accessibilityCcProtanomaly: String? = null,

    @Expose
    @SerializedName(
        value = "accessibilityCcTritanomaly",
        alternate = ["accessibility_cc_tritanomaly"]
    )
    val accessibilityCcTritanomaly: String? = null,

    @Expose
    @SerializedName(value = "accessibilityMonoAudio", alternate = ["accessibility_mono_audio"])
    val accessibilityMonoAudio: String? = null,

    @Expose
    @SerializedName(value = "accessibilityDisplaySize", alternate = ["accessibility_display_size"])
    val accessibilityDisplaySize: String? = null,

    @Expose
    @SerializedName(value = "accessibilityTalkback", alternate = ["accessibility_talkback"])
    val accessibilityTalkback: String? = null,

    @Expose
    @SerializedName(
        value = "accessibilityTextToSpeech",
        alternate = ["accessibility_text_to_speech"]
    )
    val accessibilityTextToSpeech: String? = null,
)
