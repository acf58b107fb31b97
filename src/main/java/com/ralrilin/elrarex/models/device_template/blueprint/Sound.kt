/*
 * Holds four nullable device volume levels and a locked flag, each mapped to its JSON key by Gson,
 * and converts them into BlueprintField entries under category "sound". getAllFields names the
 * four volumes that getField accepts. getField returns a field only for a known name whose volume
 * is set, and it attaches the shared locked flag to that field. The companion copies volumes from
 * the alarm, notification, music and ringtone sections of a BlueprintV2 and marks the result
 * locked.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.IBlueprintFields
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2
import com.ralrilin.elrarex.models.device_template.blueprint.constants.INT

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class Sound(
        @SerializedName("alarm_volume")
        val alarm_volume: Int? = null,
        @SerializedName("notification_volume")
        val notification_volume: Int? = null,
        @SerializedName("music_volume")
        val music_volume: Int? = null,
        @SerializedName("ring_volume")
        val ring_volume: Int? = null,
        @SerializedName("locked")
        val locked: Boolean? = false
) : IBlueprintFields {
    /**
     * locked is left out of the list because it is carried on each volume field instead.
     */
    override fun getAllFields(): List<String> {
        return listOf<String>("alarm_volume", "notification_volume", "music_volume", "ring_volume")
    }

    /**
     * An unknown name and an unset volume both give null. For example, with only music_volume =
     * 40, only the "music_volume" call returns a field, and its value is "40".
     */
    override fun getField(field: String, processor: String?, gson: Gson): BlueprintField? {

        return when (field) {
            "alarm_volume" -> {
                // Every volume uses code INT with the Int as decimal text, so 35 becomes "35". No
                // range check is applied here.
                alarm_volume?.let { BlueprintField(field, it.toString(), INT, "sound", processor, locked) }
            }
            "notification_volume" -> {
                notification_volume?.let { BlueprintField(field, it.toString(), INT, "sound", processor, locked) }
            }
            "music_volume" -> {
                music_volume?.let { BlueprintField(field, it.toString(), INT, "sound", processor, locked) }
            }
            "ring_volume" -> {
                ring_volume?.let { BlueprintField(field, it.toString(), INT, "sound", processor, locked) }
            }
            else -> null
        }
    }

    companion object {
        /**
         * Unlike the constructor default of false, locked is set to true, so every field from a
         * converted Sound is locked. A volume missing anywhere along its safe-call chain stays
         * null and is skipped by getField.
         */
        fun getSoundFromBlueprintV2(blueprintV2: BlueprintV2): Sound {
            return Sound(
                    alarm_volume = blueprintV2.settings?.soundSettings?.alarmSettings?.alarmVolume,
                    notification_volume = blueprintV2.settings?.soundSettings?.notificationSettings?.notificationVolume,
                    music_volume = blueprintV2.settings?.soundSettings?.musicSettings?.musicVolume,
                    ring_volume = blueprintV2.settings?.soundSettings?.ringtoneSettings?.ringtoneVolume,
                    locked = true
            )
        }
    }
}
