/*
 * Holds the application section of a device blueprint as nullable, Gson-serialized settings and
 * hands each setting out as a BlueprintField on request. A caller can walk the names from
 * getAllFields and pass each one to getField, which serializes list values with the Gson it is
 * given. The companion object builds the parts of this model from other shapes: getApp turns one
 * ApplicationInfo into an Apps entry, and getApplicationFromBlueprintV2 converts a whole
 * BlueprintV2 settings tree into an Application. Every BlueprintField built here carries the
 * section "application" and this instance's locked flag.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.ralrilin.elrarex.models.Constants
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.IBlueprintFields
import com.ralrilin.elrarex.models.device_template.getClassName
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2
import com.ralrilin.elrarex.models.device_template.custom_settings.ManagedAppConfigurations
import com.ralrilin.elrarex.models.device_template.blueprint.constants.BOOLEAN
import com.ralrilin.elrarex.models.device_template.blueprint.constants.LIST
import com.ralrilin.elrarex.models.device_template.blueprint.constants.STRING

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.Expose

data class Application(
        @SerializedName("app_mode") val app_mode : String? = null,
        @SerializedName("disable_local_app_install") val disable_local_app_install: Boolean? = null,
        @SerializedName("app_uninstall_disabled") val app_uninstall_disabled : Boolean? = null,
        @SerializedName("permission_policy") val permission_policy : String? = null,
        @SerializedName("preload_apps") @Expose val preload_apps: List<PreloadedApps>? = null,
        @SerializedName("start_on_boot") val start_on_boot: String? = null,
        @SerializedName("launch_on_start") val launch_on_start: String? = null,
        @SerializedName("launcher_less_dpc") var launcher_less_dpc : Boolean? = null,
        @SerializedName("apps")  @Expose val apps: List<Apps>? = null,
        @SerializedName("locked") val locked: Boolean? = false
) : IBlueprintFields {

    /**
     * Lists nine names. The name "managed_config" is not among them, so a caller that only walks
     * this list never asks getField for it. The locked flag is not a field here because it travels
     * inside every field that is built.
     */
    override fun getAllFields(): List<String> {
        return listOf("app_mode", "disable_local_app_install", "app_uninstall_disabled"
        , "permission_policy", "preload_apps", "start_on_boot", "launch_on_start", "apps", "launcher_less_dpc")
    }

    /**
     * Returns null for an unknown name or an unset value, so callers never get an empty field. The
     * type codes follow the value: STRING for plain strings, BOOLEAN for booleans sent as "true" or
     * "false", and LIST for lists sent as JSON together with the element class name.
     */
    override fun getField(field: String, processor: String?, gson: Gson): BlueprintField? {
        // Names must match exactly, including case; any other string falls through to the else
        // branch and gives null.
        return when (field) {
            "app_mode" -> app_mode?.let {
                BlueprintField(
                        field,
                        it,
                        STRING,
                        "application",
                        processor,
                        locked
                )
            }
            "disable_local_app_install" -> disable_local_app_install?.let {
                // Only null is skipped, so false still gives a field. For example,
                // disable_local_app_install = false gives the value "false" with type BOOLEAN.
                BlueprintField(
                        field,
                        it.toString(),
                        BOOLEAN,
                        "application",
                        processor,
                        locked
                )
            }
            "app_uninstall_disabled" -> app_uninstall_disabled?.let {
                BlueprintField(
                    field,
                    it.toString(),
                    BOOLEAN,
                    "application",
                    processor,
                    locked
                )
            }
            "permission_policy" -> permission_policy?.let {
                BlueprintField(
                        field,
                        it,
                        STRING,
                        "application",
                        processor,
                        locked
                )
            }
            "preload_apps" -> preload_apps?.let {
                // An empty list is not null, so it still gives a field, with the JSON value "[]".
                // The clazz name tells the reader of the LIST value which element type to decode.
                BlueprintField(
                        field,
                        gson.toJson(it),
                        LIST,
                        "application",
                        processor,
                        locked = locked,
                        clazz = PreloadedApps::class.java.getClassName()
                )
            }
            "start_on_boot" -> start_on_boot?.let {
                BlueprintField(
                        name_of_field = field,
                        value = it,
                        type = STRING,
                        section = "application",
                        processor = processor,
                        locked = locked
                )
            }

            "launch_on_start" -> launch_on_start?.let {
                BlueprintField(
                        name_of_field = field,
                        value = it,
                        type = STRING,
                        section = "application",
                        processor = processor,
                        locked = locked
                )
            }
            "launcher_less_dpc" ->launcher_less_dpc?.let {
                BlueprintField(
                    name_of_field = field,
                    value = it.toString(),
                    type = BOOLEAN,
                    section = "application",
                    processor = processor,
                    locked = locked
                )
            }
            "apps" -> apps?.let {
                BlueprintField(
                        field,
                        gson.toJson(it),
                        LIST,
                        "application",
                        processor,
                        locked = locked,
                        clazz = Apps::class.java.getClassName()
                )
            }
            "managed_config" -> {
                // One entry per package that has both a name and a non-empty managed config
                val list = ArrayList<Map<String, Any>>()
                // Apps entries are added before preloaded ones, so the JSON list keeps that order.
                // A package with a config in both lists gives two entries. Each entry wraps a
                // one-key map, so apps holding package "a" with a config c gives
                // [{"managedAppConfigurations":{"a":c}}].
                apps?.forEach{
                    if(!it.managed_config.isNullOrEmpty() && !it.package_name.isNullOrEmpty()){
                        val map = mapOf(it.package_name to it.managed_config)
                        list.add(mapOf("managedAppConfigurations" to map))
                    }
                }
                preload_apps?.forEach {
                    if(!it.managed_config.isNullOrEmpty() && !it.package_name.isNullOrEmpty()) {
                        val map = mapOf(it.package_name to it.managed_config)
                        list.add(mapOf("managedAppConfigurations" to map))
                    }
                }
                // If no package qualified, the result is null instead of an empty LIST field.
                if(!list.isNullOrEmpty()) {
                   BlueprintField(
                           field,
                           gson.toJson(list),
                           LIST,
                           "application",
                           processor,
                           locked,
                           clazz = ManagedAppConfigurations::class.java.getClassName()
                   )
                }
                else null
            }
            else -> null
        }
    }


    companion object{
        /**
         * These maps turn display labels from the V2 settings into constant strings. A label that
         * is missing from a map, or a label with different spacing or case, looks up to null, and
         * the matching setting stays unset.
         */
        private val app_mode_map = mapOf(
            "MULTI APP" to Constants.APP_MODE_TYPE.MULTI_APP.toString(),
            "KIOSK" to Constants.APP_MODE_TYPE.KIOSK.toString()
        )

        private val permission_policy_map = mapOf(
            "ALLOW AUTOMATICALLY" to Constants.PERMISSION_POLICY.PERMISSION_POLICY_AUTO_GRANT.toString(),
            "DENY" to Constants.PERMISSION_POLICY.PERMISSION_POLICY_AUTO_DENY.toString(),
            "ASK USER" to Constants.PERMISSION_POLICY.PERMISSION_POLICY_PROMPT.toString()
        )

        private  val installation_rule_map = mapOf(
            "DURING PROVISIONING" to Constants.INSTALLATION_RULE.DURING.toString(),
            "POST PROVISIONING" to Constants.INSTALLATION_RULE.POST.toString()
        )

        /**
         * Wraps the single version code of the ApplicationInfo as a one-element string list.
         * managed_config is set to null, so apps built here add nothing to the "managed_config"
         * field.
         */
        fun getApp(applicationInfo: ApplicationInfo): Apps {
            return Apps(
                    app_version = applicationInfo.appVersionId,
                    app_version_url = applicationInfo.appVersionUrl,
                    package_name = applicationInfo.packageName,
                    application_name = applicationInfo.applicationName,
                    version_codes = listOf(applicationInfo.versionCode.toString()),
                    url = applicationInfo.url,
                    installation_rule = applicationInfo.installationRule,
                    hash_string = applicationInfo.hash,
                    is_g_play = applicationInfo.isGPlay,
                    state = applicationInfo.appState,
                    managed_config = null,
                    minSdkVersion = applicationInfo.minSdkVersion
            )
        }

        /**
         * A null link anywhere in the settings chain leaves the matching field null, because the
         * value is reached through safe calls.
         */
        fun getApplicationFromBlueprintV2(blueprintV2: BlueprintV2): Application {
            // The two allow flags are inverted into disable flags, so allowLocalAppInstall = true
            // gives disable_local_app_install = false, and null stays null. The single
            // launchOnStart value goes to start_on_boot only when the device mode is "KIOSK" and
            // to launch_on_start only when it is "MULTI APP", so at most one of them is set. The
            // app list is split by type: PRELOADED entries become PreloadedApps, and every other
            // type becomes Apps, with is_g_play true only for PLAYSTORE. The download URL fills
            // both url and app_version_url.
            return Application(
                    app_mode = app_mode_map[blueprintV2?.settings?.deviceModeSettings?.deviceMode],
                    disable_local_app_install = blueprintV2?.settings?.localAppInstallSettings?.allowLocalAppInstall?.not(),
                    app_uninstall_disabled = blueprintV2?.settings?.appUninstallSettings?.allowAppUninstallation?.not(),
                    permission_policy = permission_policy_map[blueprintV2?.settings?.appPermissionPolicySettings?.permissionPolicy],
                    preload_apps = blueprintV2?.settings?.apps
                            ?.filter { it.type == Constants.APP_TYPE.PRELOADED.toString() }
                            ?.map { PreloadedApps(
                                    it.packageName,
                                    it.state,
                                    it.managedConfig
                            ) },
                    start_on_boot = if (blueprintV2?.settings?.deviceModeSettings?.deviceMode == "KIOSK") blueprintV2?.settings?.launchOnStart ?: null else null,
                    launch_on_start = if (blueprintV2?.settings?.deviceModeSettings?.deviceMode == "MULTI APP") blueprintV2?.settings?.launchOnStart ?: null else null,
                    apps = blueprintV2?.settings?.apps
                            ?.filter { it.type != Constants.APP_TYPE.PRELOADED.toString() }?.map { app ->
                              Apps(
                                      app_version =  app.versionName,
                                      app_version_url =  app.downloadUrl,
                                      package_name =  app.packageName,
                                      application_name =  app.applicationName,
                                      application_id =  app.appId,
                                      version_codes = app.versionCode,
                                      url = app.downloadUrl,
                                      installation_rule = installation_rule_map[app.installationRule],
                                      hash_string =  app.hashString,
                                      is_g_play =  app.type == Constants.APP_TYPE.PLAYSTORE.toString(),
                                      state = app.state,
                                      managed_config = app.managedConfig,
                                      minSdkVersion = app.minSdkVersion
                              )
                       },
                    // null when no launcher is configured, otherwise true for any launcher other than the default one
                    launcher_less_dpc = if (blueprintV2?.settings?.launcherSettings?.launcher.isNullOrEmpty()) null
                    else blueprintV2?.settings?.launcherSettings?.launcher != Constants.LAUNCHER_TYPE.ESPER.toString(),
                    locked = true
            )
        }
    }
}
