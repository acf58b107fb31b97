/*
 * Holds the date, time, timezone and locale settings of a blueprint and exposes each one as a
 * BlueprintField through IBlueprintFields. A caller can walk the names from getAllFields and pass
 * each to getField; a value that is absent yields null instead of a field. The companion builds an
 * instance from a BlueprintV2 and always marks it locked.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.IBlueprintFields
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2
import com.ralrilin.elrarex.models.device_template.blueprint.constants.BOOLEAN
import com.ralrilin.elrarex.models.device_template.blueprint.constants.STRING

/**
 * The settings are nullable, so keys missing from the JSON stay null; locked is not a setting of
 * its own but is copied into every field this class produces.
 */
data class DateTime(
        @SerializedName("date_time_config_disabled")
        val date_time_config_disabled: Boolean? = null,
        @SerializedName("timezone_string")
        val timezone_string: String? = null,
        @SerializedName("device_locale")
        val device_locale: String? = null,
        @SerializedName("locked")
        val locked: Boolean? = false
) : IBlueprintFields
{
        // Only the three settings are listed, so walking these names never yields a field for
        // locked.
        override fun getAllFields(): List<String>{
                return listOf(
                        "timezone_string",
                        "device_locale",
                        "date_time_config_disabled"
                )
        }

        // Every field is tagged with the "date_time" group and the processor passed in.
        override fun getField(field: String, processor: String?, gson: Gson): BlueprintField?{
                return when(field) {
                        "date_time_config_disabled" -> {
                                // A null setting gives null rather than a field, so unset values
                                // drop out; a true value becomes the string "true" under BOOLEAN.
                                date_time_config_disabled?.let {
                                        BlueprintField(field, it.toString(), BOOLEAN,
                                                "date_time", processor, locked)
                                }
                        }
                        "timezone_string" -> {
                                timezone_string?.let {
                                        BlueprintField(field, it, STRING,
                                                "date_time", processor, locked)
                                }
                        }
                        "device_locale" -> {
                                device_locale?.let {
                                        BlueprintField(field, it, STRING,
                                                "date_time", processor, locked)
                                }
                        }
                        else -> {
                                // Unknown names, including "locked", also give null.
                                null
                        }
                }
        }

        companion object{
                fun getDateTimeFromBlueprintV2(blueprintV2: BlueprintV2): DateTime {
                        val allowEditTimeDate = blueprintV2.settings?.timeDateSettings?.allowEditTimeDate
                        // BlueprintV2 stores the opposite sense: allowEditTimeDate true gives
                        // date_time_config_disabled false, and a missing flag stays null rather
                        // than taking a default.
                        val dateTimeConfigDisabled = if (allowEditTimeDate != null)
                                !allowEditTimeDate
                        else null
                        val timezone = blueprintV2.settings?.timezoneSettings?.timezone
                        val deviceLocale = blueprintV2.settings?.languageSettings?.deviceLocale
                        // Always locked true, unlike the constructor default of false.
                        return DateTime(dateTimeConfigDisabled,timezone,deviceLocale,true)
                }
        }
}
