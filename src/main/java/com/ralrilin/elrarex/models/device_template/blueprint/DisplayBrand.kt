/*
 * Holds a blueprint's display settings and turns each one into a BlueprintField tagged with the
 * "display_branding" group, so callers can walk the names from getAllFields and ask getField for
 * each. The companion builds an instance from a BlueprintV2: it inverts the allow flags into
 * disabled flags, maps orientation text to orientation constant names, and marks the result as
 * locked. The locked flag is not a field of its own; it is copied onto every field produced.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ralrilin.elrarex.models.Constants
import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.IBlueprintFields
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2
import com.ralrilin.elrarex.models.device_template.getClassName
import com.ralrilin.elrarex.models.device_template.blueprint.constants.BOOLEAN
import com.ralrilin.elrarex.models.device_template.blueprint.constants.INT
import com.ralrilin.elrarex.models.device_template.blueprint.constants.LIST
import com.ralrilin.elrarex.models.device_template.blueprint.constants.STRING

data class DisplayBrand(
        @SerializedName("screenshot_disabled")
        val screenshot_disabled: Boolean? = null,
        @SerializedName("rotation_state")
        val rotation_state: String? = null,
        @SerializedName("brightness_scale")
        val brightness_scale: Int? = null,
        @Expose
        @SerializedName("wallpapers")
        var wallpapers: List<Wallpaper>? = null,
        @SerializedName("status_bar_disabled")
        var status_bar_disabled: Boolean? = null,
        @SerializedName("locked")
        val locked: Boolean? = false,
) : IBlueprintFields {

    /**
     * "locked" is left out on purpose, since it only feeds the locked argument of each field.
     * Callers see the fields in the order listed here.
     */
    override fun getAllFields(): List<String> {
        return listOf("screenshot_disabled", "status_bar_disabled", "rotation_state", "brightness_scale", "wallpapers")
    }

    /**
     * Returns null for a name not handled below and for most null values. The result is a single
     * field, built in the matching branch.
     */
    override fun getField(field: String, processor: String?, gson: Gson): BlueprintField? {
        var f: BlueprintField? = null
        when(field) {

            "screenshot_disabled" -> {
                val value = screenshot_disabled
                if(value != null) {
                    f = BlueprintField(field, value.toString(), BOOLEAN, "display_branding", processor, locked)
                }
            }
            "rotation_state" -> {
                val value = rotation_state
                // This branch has no null check, unlike the others, so a null rotation_state still
                // yields a field whose value is null.
                f = BlueprintField(field, value, STRING, "display_branding", processor, locked)
            }
            "brightness_scale" -> {
                val value = brightness_scale
                if(value != null) {
                    f = BlueprintField(field, value.toString(), INT, "display_branding", processor, locked)
                }
            }
            "wallpapers" -> {
                val value = wallpapers
                if(value != null) {
                    // The list is stored as JSON text with code LIST; the element class name is
                    // passed so the list can be rebuilt.
                    f = BlueprintField(field, gson.toJson(value), LIST, "display_branding", processor, locked, Wallpaper::class.java.getClassName())
                }
            }
            "status_bar_disabled" -> {
                val value = status_bar_disabled
                if(value != null) {
                    f = BlueprintField(field, value.toString(), BOOLEAN, "display_branding", processor, locked)
                }
            }
        }

        return f
    }

    companion object {
        /**
         * The keys are the orientation texts from BlueprintV2, including the spaced "INVERTED ..."
         * forms. Any text not listed looks up to null, which leaves rotation_state null.
         */
        private val screenOrientationMap = mapOf(
            "PORTRAIT" to Constants.SCREEN_ORIENTATION.PORTRAIT_ONLY.name,
            "LANDSCAPE" to Constants.SCREEN_ORIENTATION.LANDSCAPE_ONLY.name,
            "INVERTED PORTRAIT" to Constants.SCREEN_ORIENTATION.INVERTED_PORTRAIT_ONLY.name,
            "INVERTED LANDSCAPE" to Constants.SCREEN_ORIENTATION.INVERTED_LANDSCAPE_ONLY.name,
            "AUTO" to Constants.SCREEN_ORIENTATION.AUTO.name
        )

        fun getDisplayBrandFromBlueprintV2(blueprintV2: BlueprintV2): DisplayBrand {
            // The allow flag is negated, so allowScreenshot true gives screenshot_disabled false.
            // A missing setting at any level stays null through the ?. chain.
            val screenshotDisabled = blueprintV2.settings?.screenshotSettings?.allowScreenshot?.not()
            val rotationState = blueprintV2.settings?.screenOrientationSettings?.orientationType?.let {
                screenOrientationMap[it]
            }
            val brightnessScale = blueprintV2.settings?.brightnessSettings?.brightnessValue
            val wallpapers = Wallpaper.getWallpapersFromBlueprintV2(blueprintV2.settings?.wallpaperSettings)
            val statusBarDisabled =
                blueprintV2.settings?.notificationBarSettings?.allowNotificationBar?.not()

            // The last argument is locked = true, so every field from a V2 blueprint is reported
            // as locked. The constructor's default is false.
            return DisplayBrand(
                screenshotDisabled,
                rotationState,
                brightnessScale,
                wallpapers,
                statusBarDisabled,
                true
            )
        }
    }
}
