/*
 * Turns a blueprint revision decoded from JSON by Gson into named BlueprintField records that
 * callers can fetch one at a time. getAllFields supplies the names, and getField builds one record
 * per name, tagged "Blueprint" and carrying the caller's processor string. Scalar values are
 * passed through as they are, while nested sections are turned back into JSON text by the Gson
 * instance the caller supplies. isBlueprintValid does not depend on the field methods and passes
 * only when revision_id holds at least one character.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.IBlueprintFields
import com.ralrilin.elrarex.models.device_template.getClassName
import com.ralrilin.elrarex.models.device_template.blueprint.constants.INT
import com.ralrilin.elrarex.models.device_template.blueprint.constants.JSON
import com.ralrilin.elrarex.models.device_template.blueprint.constants.STRING
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable because Gson fills properties by reflection and leaves any key
 * missing from the JSON as null. A section that Gson left null still yields a record from
 * getField, because gson.toJson(null) returns the text "null" rather than a Kotlin null. Callers
 * read this class through getAllFields and getField rather than through its properties directly.
 */
data class BlueprintRevision(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("revision_id") val revision_id: String?,
    @SerializedName("locked") val locked: Boolean?,
    @SerializedName("connectivity") val connectivity: Connectivity?,
    @SerializedName("sound") val sound: Sound?,
    @SerializedName("display_branding") val display_branding: DisplayBrand?,
    @SerializedName("application") val application: Application?,
    @SerializedName("content") val content : Content?,
    @SerializedName("settings_app") val settings_app: SettingsApp?,
    @SerializedName("google_services") val google_services: GoogleServices?,
    @SerializedName("system_updates") val system_updates: DeviceUpdatePolicy?,
    @SerializedName("date_time") val date_time: DateTime?,
    @SerializedName("hardware_settings") val hardware_settings: HardwareSettings?,
    @SerializedName("security") val security: Security?,
) : IBlueprintFields {
    /**
     * Names listed here are the keys callers pass to getField; a listed name with no matching case
     * there yields null. "locked" is not listed because it is copied into every field's locked
     * flag instead.
     */
    override fun getAllFields(): List<String> {
        // A new list is built on each call. This list and the cases in getField must stay in step:
        // a name added here without a case there only produces another null result. A case without
        // an entry here is reachable only by callers that pass that name directly.
        return listOf(
            "id",
            "name",
            "revision_id",
            "connectivity",
            "display_branding",
            "phone",
            "application",
            "content",
            "settings_app",
            "google_services",
            "system_updates",
            "date_time",
            "hardware_settings",
            "security"
        )
    }

    /**
     * locked always comes from this revision's own locked flag, never from a flag inside the
     * nested section, so one lock covers every field.
     */
    override fun getField(field: String, processor: String?, gson: Gson): BlueprintField? {
        // id and name pass STRING and revision_id passes INT with the raw string value; nested
        // sections pass JSON, go through gson.toJson and carry their section's class name.
        return when (field) {
            "id" -> BlueprintField(
                field,
                id,
                STRING,
                "Blueprint",
                processor = processor,
                locked = this.locked
            )
            "name" -> BlueprintField(
                field,
                name,
                STRING,
                "Blueprint",
                processor = processor,
                locked = this.locked
            )
            "revision_id" -> BlueprintField(
                field,
                revision_id,
                INT,
                "Blueprint",
                processor = processor,
                locked = this.locked
            )
            "date_time" -> BlueprintField(
                name_of_field = field,
                value = gson.toJson(date_time),
                JSON,
                "Blueprint",
                processor = processor,
                locked = this.locked,
                clazz = DateTime::class.java.getClassName()
            )
            "system_updates" -> BlueprintField(
                name_of_field = field,
                value = gson.toJson(system_updates),
                JSON,
                "Blueprint",
                processor = processor,
                locked = this.locked,
                clazz = DeviceUpdatePolicy::class.java.getClassName()
            )
            "google_services" -> BlueprintField(
                name_of_field = field,
                value = gson.toJson(google_services),
                JSON,
                "Blueprint",
                processor = processor,
                locked = this.locked,
                clazz = GoogleServices::class.java.getClassName()
            )
            "settings_app" -> BlueprintField(
                name_of_field = field,
                value = gson.toJson(settings_app),
                JSON,
                "Blueprint",
                processor = processor,
                locked = this.locked,
                clazz = SettingsApp::class.java.getClassName()
            )
            "hardware_settings" -> BlueprintField(
                name_of_field = field,
                value = gson.toJson(hardware_settings),
                JSON,
                "Blueprint",
                processor = processor,
                locked = this.locked,
                clazz = HardwareSettings::class.java.getClassName()
            )
            "display_branding" -> BlueprintField(
                name_of_field = field,
                value = gson.toJson(display_branding),
                JSON,
                "Blueprint",
                processor = processor,
                locked = this.locked,
                clazz = DisplayBrand::class.java.getClassName()
            )
            "application" -> BlueprintField(
                name_of_field = field,
                value = gson.toJson(application),
                JSON,
                "Blueprint",
                processor = processor,
                locked = this.locked,
                clazz = Application::class.java.getClassName()
            )
            "content" -> BlueprintField(
                name_of_field = field,
                value = gson.toJson(content),
                JSON,
                "Blueprint",
                processor = processor,
                locked = this.locked,
                clazz = Content::class.java.getClassName()
            )
            "connectivity" -> BlueprintField(
                name_of_field = field,
                value = gson.toJson(connectivity),
                JSON,
                "Blueprint",
                processor = processor,
                locked = this.locked,
                clazz = Connectivity::class.java.getClassName()
            )
            "security" -> BlueprintField(
                name_of_field = field,
                value = gson.toJson(security),
                JSON,
                "Blueprint",
                processor = processor,
                locked = this.locked,
                clazz = Security::class.java.getClassName()
            )
            else -> {
                // Any name without a case lands here. That includes "phone", which getAllFields
                // lists, and "locked" and "sound", which are properties with no case. A caller
                // walking getAllFields therefore gets null for some names and has to skip them.
                null
            }
        }
    }

    /**
     * Only revision_id is checked, so every other property, including id, name and all sections,
     * may be null in a blueprint that passes.
     */
    fun isBlueprintValid(): Boolean {
        // The && short circuit means a null revision_id gives false without reaching length. An
        // empty string "" also gives false. " " and "7" both give true, because length counts any
        // character and the text is neither trimmed nor parsed as a number.
        return (revision_id != null && (revision_id.length > 0))
    }
}
