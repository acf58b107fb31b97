package com.ralrilin.elrarex.models.device_template.blueprint

import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.IBlueprintFields
import com.ralrilin.elrarex.models.device_template.getClassName
import h.a.d.f_2
import h.a.d.x.c

/**
 * All properties are nullable, so any section, and even id or revision_id, may be absent; code
 * reading a revision has to allow for null on each.
 */
data class BlueprintRevision(
    @c("id") val id: String?,
    @c("name") val name: String?,
    @c("revision_id") val revision_id: String?,
    @c("locked") val locked: Boolean?,
    @c("connectivity") val connectivity: Connectivity?,
    @c("sound") val sound: Sound?,
    @c("display_branding") val display_branding: DisplayBrand?,
    @c("application") val application: Application?,
    @c("content") val content : Content?,
    @c("settings_app") val settings_app: SettingsApp?,
    @c("google_services") val google_services: GoogleServices?,
    @c("system_updates") val system_updates: DeviceUpdatePolicy?,
    @c("date_time") val date_time: DateTime?,
    @c("hardware_settings") val hardware_settings: HardwareSettings?,
    @c("security") val security: Security?,
) : IBlueprintFields {
    /**
     * Names listed here are the keys callers pass to getField; a listed name with no matching case
     * there yields null. "locked" is not listed because it is applied to every field as is_locked
     * instead.
     */
    override fun getAllFields(): List<String> {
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
     * is_locked always comes from this revision's own locked flag, never from a flag inside the
     * nested section, so one lock covers every field.
     */
    override fun getField(field: String, prefix: String?, gson: f_2): BlueprintField? {
        // id and name pass 1 and revision_id passes 4 with the raw string value; nested sections
        // pass 7, go through gson.r and carry their section's class name.
        return when (field) {
            "id" -> BlueprintField(
                field,
                id,
                1,
                "Blueprint",
                prefix = prefix,
                is_locked = this.locked
            )
            "name" -> BlueprintField(
                field,
                name,
                1,
                "Blueprint",
                prefix = prefix,
                is_locked = this.locked
            )
            "revision_id" -> BlueprintField(
                field,
                revision_id,
                4,
                "Blueprint",
                prefix = prefix,
                is_locked = this.locked
            )
            "date_time" -> BlueprintField(
                field = field,
                value = gson.r(date_time),
                7,
                "Blueprint",
                prefix = prefix,
                is_locked = this.locked,
                className = getClassName(DateTime::class.java)
            )
            "system_updates" -> BlueprintField(
                field = field,
                value = gson.r(system_updates),
                7,
                "Blueprint",
                prefix = prefix,
                is_locked = this.locked,
                className = getClassName(DeviceUpdatePolicy::class.java)
            )
            "google_services" -> BlueprintField(
                field = field,
                value = gson.r(google_services),
                7,
                "Blueprint",
                prefix = prefix,
                is_locked = this.locked,
                className = getClassName(GoogleServices::class.java)
            )
            "settings_app" -> BlueprintField(
                field = field,
                value = gson.r(settings_app),
                7,
                "Blueprint",
                prefix = prefix,
                is_locked = this.locked,
                className = getClassName(SettingsApp::class.java)
            )
            "hardware_settings" -> BlueprintField(
                field = field,
                value = gson.r(hardware_settings),
                7,
                "Blueprint",
                prefix = prefix,
                is_locked = this.locked,
                className = getClassName(HardwareSettings::class.java)
            )
            "display_branding" -> BlueprintField(
                field = field,
                value = gson.r(display_branding),
                7,
                "Blueprint",
                prefix = prefix,
                is_locked = this.locked,
                className = getClassName(DisplayBrand::class.java)
            )
            "application" -> BlueprintField(
                field = field,
                value = gson.r(application),
                7,
                "Blueprint",
                prefix = prefix,
                is_locked = this.locked,
                className = getClassName(Application::class.java)
            )
            "content" -> BlueprintField(
                field = field,
                value = gson.r(content),
                7,
                "Blueprint",
                prefix = prefix,
                is_locked = this.locked,
                className = getClassName(Content::class.java)
            )
            "connectivity" -> BlueprintField(
                field = field,
                value = gson.r(connectivity),
                7,
                "Blueprint",
                prefix = prefix,
                is_locked = this.locked,
                className = getClassName(Connectivity::class.java)
            )
            "security" -> BlueprintField(
                field = field,
                value = gson.r(security),
                7,
                "Blueprint",
                prefix = prefix,
                is_locked = this.locked,
                className = getClassName(Security::class.java)
            )
            else -> {
                // Any name without a case above, including typos or unlisted keys, returns null
                // rather than throwing.
                null
            }
        }
    }

    /**
     * Only revision_id decides validity; id, name and every section may still be null. Example: ""
     * gives false, while " " gives true since only length is checked.
     */
    fun isBlueprintValid(): Boolean {
        return (revision_id != null && (revision_id.length > 0))
    }
}
