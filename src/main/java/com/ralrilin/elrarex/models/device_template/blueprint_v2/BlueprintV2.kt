/*
 * Holds a blueprint as Gson reads it from JSON: a name, blueprint and version ids, a version
 * number and a nested Settings tree. The companion converts it into the older Blueprint model, and
 * each section factory reads what it needs from this same object. Through IBlueprintFields,
 * getAllFields names the four fields that getField turns into typed BlueprintField entries.
 * isBlueprintValid checks only the version number.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.IBlueprintFields
import com.ralrilin.elrarex.models.device_template.blueprint.Application
import com.ralrilin.elrarex.models.device_template.blueprint.Blueprint
import com.ralrilin.elrarex.models.device_template.blueprint.BlueprintRevision
import com.ralrilin.elrarex.models.device_template.blueprint.Connectivity
import com.ralrilin.elrarex.models.device_template.blueprint.Content
import com.ralrilin.elrarex.models.device_template.blueprint.DateTime
import com.ralrilin.elrarex.models.device_template.blueprint.DeviceUpdatePolicy
import com.ralrilin.elrarex.models.device_template.blueprint.DisplayBrand
import com.ralrilin.elrarex.models.device_template.blueprint.GoogleServices
import com.ralrilin.elrarex.models.device_template.blueprint.HardwareSettings
import com.ralrilin.elrarex.models.device_template.blueprint.Security
import com.ralrilin.elrarex.models.device_template.blueprint.SettingsApp
import com.ralrilin.elrarex.models.device_template.blueprint.Sound
import com.ralrilin.elrarex.models.device_template.getClassName
import com.ralrilin.elrarex.models.device_template.blueprint.constants.INT
import com.ralrilin.elrarex.models.device_template.blueprint.constants.JSON
import com.ralrilin.elrarex.models.device_template.blueprint.constants.STRING

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves its
 * property null. For id and versionID the serialized names differ from the property names.
 */
data class BlueprintV2(
    @SerializedName("name") val name: String? = null,
    @SerializedName("blueprint_id") val id: String? = null,
    @SerializedName("version_id") val versionID: String? = null,
    @SerializedName("version_number") val versionNumber: String? = null,
    @SerializedName("settings") val settings: Settings? = null
) : IBlueprintFields {

    companion object {

        /**
         * The revision is built from positional arguments: id, name and version number, then a
         * constant true, then one section per factory, each given the whole BlueprintV2. This
         * order has to match the BlueprintRevision constructor.
         */
        private fun getBlueprintRevisionFromBlueprintV2(blueprintV2: BlueprintV2) = BlueprintRevision(
            blueprintV2.id,
            blueprintV2.name,
            blueprintV2.versionNumber,
            true,
            Connectivity.getConnectivityFromBlueprintV2(blueprintV2),
            Sound.getSoundFromBlueprintV2(blueprintV2),
            DisplayBrand.getDisplayBrandFromBlueprintV2(blueprintV2),
            Application.getApplicationFromBlueprintV2(blueprintV2),
            Content.getContentFromBlueprintV2(blueprintV2),
            SettingsApp.getSettingsAppFromBlueprintV2(blueprintV2),
            GoogleServices.getGoogleServicesFromBlueprintV2(blueprintV2),
            DeviceUpdatePolicy.getDeviceUpdatePolicyFromBlueprintV2(blueprintV2),
            DateTime.getDateTimeFromBlueprintV2(blueprintV2),
            HardwareSettings.getHardwareSettingsFromBlueprintV2(blueprintV2),
            Security.getSecurityFromBlueprintV2(blueprintV2)
        )

        /**
         * JvmStatic lets Java callers call this as a static method. The result reuses the
         * blueprint id as the Blueprint id and sets its flag to true.
         */
        @JvmStatic
        fun getBlueprintObjectFromBlueprintV2(blueprintV2: BlueprintV2): Blueprint {
            return Blueprint(blueprintV2.id, true, getBlueprintRevisionFromBlueprintV2(blueprintV2))
        }

    }

    fun isBlueprintValid(): Boolean {
        // Null or "" gives false, and any other text gives true, whatever the other fields hold.
        return !this.versionNumber.isNullOrEmpty()
    }

    // Implementation of IBlueprintFields
    override fun getAllFields(): List<String> {
        // These are the keys that getField matches, not the JSON names, so the id is listed as
        // "id" although it is serialized as blueprint_id.
        return listOf(
            "id", "name", "version_number", "settings"
        )
    }

    // The third argument is the field's type code as BlueprintField expects it
    override fun getField(
        field: String,
        processor: String?,
        gson: Gson
    ): BlueprintField? {
        // Any name not listed by getAllFields yields null. Settings is passed as a Gson JSON
        // string, along with the class name taken from Settings.
        return when (field) {
            "id" -> BlueprintField(field, id, STRING, "Blueprint", processor)
            "name" -> BlueprintField(field, name, STRING, "Blueprint", processor)
            "version_number" -> BlueprintField(
                field,
                versionNumber.toString(),
                INT,
                "Blueprint",
                processor
            )
            "settings" -> BlueprintField(
                field,
                gson.toJson(settings),
                JSON,
                "Blueprint",
                processor,
                null,
                Settings::class.java.getClassName()
            )
            else -> return null
        }
    }
}
