/*
 * Applies device settings, policy parameters and managed app configurations. Settings writes go
 * one of two ways: through a supervisor binder (EventInjector) from SupervisorManager, or directly
 * through DevicePolicyManager or Settings.System when the supervisor is not usable.
 * processSettingsWithSV waits on a BooleanLatch that its queued callback completes.
 * processDpcParams runs a fixed sequence of checks on a JSON object, and each key it finds
 * triggers its own action: a preference edit, a processor call, Wi-Fi setup or background
 * downloads. The only state kept between calls is a lazily built set of global keys that may go
 * through DevicePolicyManager.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import app.logging2.Logger
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.devicesettings.ContentDownloader
import com.ralrilin.eventinjector.EventInjector
import com.ralrilin.lazy.HttpClientFactory
import com.ralrilin.observer.EventBus
import com.ralrilin.elrarex.api.ContentApi
import com.ralrilin.elrarex.branding.CustomSettingsProcessor
import com.ralrilin.elrarex.branding.DevicePolicyProcessor
import com.ralrilin.elrarex.branding.ManagedAppConfigurationsProcessor
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper
import com.ralrilin.elrarex.dpcparams.DpcParam
import com.ralrilin.elrarex.dpcparams.DpcParams
import com.ralrilin.elrarex.events.KioskModeChangedEventHandler
import com.ralrilin.elrarex.manager.SupervisorManager
import com.ralrilin.elrarex.manager.SupervisorManager.SupervisorCallback
import com.ralrilin.elrarex.models.WifiRegex
import com.ralrilin.elrarex.models.device_template.custom_settings.CustomSettings
import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPair
import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPairWithCategory
import com.ralrilin.elrarex.models.device_template.custom_settings.ManagedAppConfigurations
import com.ralrilin.elrarex.models.device_template.custom_settings.NoNetworkFallbackConfig
import com.ralrilin.elrarex.models.device_template.custom_settings.SettingsCategory
import com.ralrilin.elrarex.models.device_template.custom_settings.SettingsCategory.GLOBAL_SETTINGS
import com.ralrilin.elrarex.models.device_template.custom_settings.SettingsCategory.SECURE_SETTINGS
import com.ralrilin.elrarex.models.device_template.custom_settings.SettingsCategory.SYSTEM_SETTINGS
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import com.ralrilin.elrarex.utils.apn.ApnUtil
import com.ralrilin.wifi.DeviceWiFiApi
import com.ralrilin.wifi.WifiController
import com.google.gson.Gson
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.FileUtils2
import io.selvarex.commons.PrefsHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class BaseCustomSettingsUtils protected constructor() {

    /**
     * Whitelist cache for setGlobalSettingRegular. It stays null until getGlobalSettingKeys first
     * runs and is then reused for the life of this instance.
     */
    private var globalSettingKeys: HashSet<String>? = null

    /**
     * Builds the key set once, and its contents depend on the SDK level. Seven keys are always
     * present. From M on, wifi_device_owner_configs_lockdown is added (8 keys). Below M, five more
     * are added instead (12 keys), such as bluetooth_on and wifi_on.
     */
    private fun getGlobalSettingKeys(): HashSet<String> {
        if (globalSettingKeys == null) {
            globalSettingKeys = HashSet<String>().apply {
                add("adb_enabled")
                add("auto_time")
                add("auto_time_zone")
                add("data_roaming")
                add("usb_mass_storage_enabled")
                add("wifi_sleep_policy")
                add("stay_on_while_plugged_in")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    add("wifi_device_owner_configs_lockdown")
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    add("bluetooth_on")
                    add("development_settings_enabled")
                    add("mode_ringer")
                    add("network_preference")
                    add("wifi_on")
                }
            }
        }
        // The !! cannot fail here, because the branch above assigns the field whenever it was
        // null.
        return globalSettingKeys!!
    }

    /**
     * Device-policy path for a global setting, used when the supervisor is not functional. It
     * writes only keys found in getGlobalSettingKeys. For example, "adb_enabled" is written and
     * returns true, while "airplane_mode_on" returns false with no write. True means
     * setGlobalSetting returned without throwing; the stored value is not read back.
     */
    private fun setGlobalSettingRegular(context: Context, key: String, value: String): Boolean {
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val adminComponent = DpcUtils.getAdminComponent(context)
        if (dpm == null) {
            Logger.error("BaseCustomSettingsUtils", "processGlobalSettingsRegular" + ": dpm is dead")
            return false
        }

        // The whitelist check comes after the dpm null check, so a missing DevicePolicyManager is
        // reported first even for an unsupported key.
        if (getGlobalSettingKeys().contains(key)) {
            Logger.info(
                "BaseCustomSettingsUtils",
                "processGlobalSettingsRegular: setting $key to $value with dpm"
            )
            dpm.setGlobalSetting(adminComponent, key, value)
            return true
        } else {
            Logger.error(
                "BaseCustomSettingsUtils",
                "processGlobalSettingsRegular: setting key $key not supported"
            )
            return false
        }
    }

    /**
     * Writes a global setting through the supervisor's putGlobalString. result starts as true and
     * only the callback sets it to false: on a null binder, or on any Throwable from the call.
     */
    private fun setGlobalSettingWithSV(context: Context, key: String, value: String): Boolean {
        var result = true
        SupervisorManager.getInstance(context)
            .requestRemoteService(object : SupervisorCallback {
                public override fun onSupervisorBound(binder: EventInjector?) {
                    if (binder != null) {
                        try {
                            Logger.info(
                                "BaseCustomSettingsUtils",
                                "processGlobalSettingsWithSV: setting $key to $value with supervisor"
                            )
                            binder.putGlobalString(key, value)
                        } catch (e: Throwable) {
                            Logger.errorWithThrowable(
                                "BaseCustomSettingsUtils",
                                "processGlobalSettingsWithSV: failed to set $key to $value with supervisor",
                                e
                            )
                            result = false
                        }

                    } else {
                        Logger.error(
                            "BaseCustomSettingsUtils",
                            "processGlobalSettingsWithSV: unable to get binder to modify secure settings"
                        )
                        result = false
                    }
                }
            })
        // The value returned is whatever result holds once requestRemoteService returns.
        return result
    }


    /**
     * Processes custom settings.
     *
     * @param context        Application context.
     * @param customSettingsString String containing custom settings in JSON format.
     *
     * @return Boolean value to indicate whether custom settings were successfully processed or not.
     */
    fun processCustomSettings(context: Context, customSettingsString: String): Boolean {
        // A null result from fromJson is treated as unparsable input.
        val customSettingsObject = DpcUtils.fromJson(customSettingsString, CustomSettings::class.java)
        return when {
                customSettingsObject != null -> {
                    // True only means the parsed object was handed to CustomSettingsProcessor. The
                    // outcome of process() is not reported back.
                    CustomSettingsProcessor(context, customSettingsObject).process()
                    true
                }
                else -> false

        }
    }

    /**
     * Processes a list of settings, each with its category.
     *
     * @param context   Application context.
     * @param settingsList  Settings to apply, each with its category.
     *
     * @return Boolean value to indicate whether all settings were processed successfully or not.
     */
    fun processSettings(context: Context, settingsList: List<KeyPairWithCategory>): Boolean {
        // Checking permissions first means no entry is attempted when the supervisor is not
        // equipped, so the list is never half applied for that reason.
        if (SupervisorManager.lacksRequiredPermissions(context)) {
            Logger.error("BaseCustomSettingsUtils", "processSettings" + ": supervisor not equipped")
            return false
        }

        // The result is the AND of every entry, and a failed entry does not stop later ones. For
        // example, with three entries where the second fails, all three are attempted and false is
        // returned.
        var result = true
        settingsList.forEach {
            Logger.debug(
                "BaseCustomSettingsUtils",
                "processSettings: settingKey: ${it.keyPair.key}, settingValue: ${it.keyPair.value}"
            )
            if (!processSettingsWithSV(context, it.keyPair.key, it.keyPair.value, it.settingsCategory)) {
                Logger.error("BaseCustomSettingsUtils", "processSettings: failed to set ${it.keyPair.key} to ${it.keyPair.value}")
                result = false
            }
        }
        return result
    }

    /**
     * Process individual settings.
     *
     * @param context   Application context.
     * @param key    String containing setting's key.
     * @param value  String containing setting's value.
     *
     * @return Boolean that indicates whether the settings were processed successfully or not.
     */
    fun processSettingsWithSV(
        context: Context,
        key: String?,
        value: String?,
        settingsCategory: SettingsCategory
    ): Boolean {
        Logger.info("BaseCustomSettingsUtils", "processSettingsWithSV: ${settingsCategory.name}: setting $key to $value")
        // Each branch of the callback below calls complete exactly once. It passes the binder
        // call's own result, false on an exception, or false on a null binder, so awaitResult
        // always has a value to return. Unlike the other supervisor helpers, this one uses
        // enqueueOnRemoteService.
        val booleanLatch = BooleanLatch()
        SupervisorManager.getInstance(context).enqueueOnRemoteService(object : SupervisorCallback {
            override fun onSupervisorBound(binder: EventInjector?) {
                if (binder != null) {
                    try {
                        // Each category maps to its own binder call: secure uses putSecureString,
                        // system uses putSystemString, global uses putGlobalString. The when is
                        // exhaustive over SettingsCategory, so a new category will not compile
                        // until it is mapped here.
                        val result = when (settingsCategory) {
                            SECURE_SETTINGS -> binder.putSecureString(key, value)
                            SYSTEM_SETTINGS -> binder.putSystemString(key, value)
                            GLOBAL_SETTINGS -> binder.putGlobalString(key, value)
                        }
                        booleanLatch.complete(result)
                    } catch (e: Exception) {
                        Logger.errorWithThrowable(
                            "BaseCustomSettingsUtils",
                            "processSettingsWithSV: ${settingsCategory.name}: failed to set $key to $value", e
                        )
                        booleanLatch.complete(false)
                    }
                } else {
                    booleanLatch.complete(false)
                }
            }
        }, true)
        return booleanLatch.awaitResult()
    }

    /**
     * Reads and logs the current value of a setting.
     * @param context   application context.
     * @param settingName name of the setting to read.
     * @return the setting's value, or null if it could not be read.
     */
    fun readSettings(context: Context, settingName: String, settingsCategory: SettingsCategory): String? {
        // Settings.*.getString returns null for a key that is not stored. A null from this method
        // can therefore mean either an absent key or one of the caught exceptions below.
        try {
            return when(settingsCategory) {
                SECURE_SETTINGS -> Settings.Secure.getString(context.getContentResolver(), settingName).also {
                    Logger.debug("BaseCustomSettingsUtils", "readSettings: secureSettingKey: $settingName, secureSettingValue: $it")
                }
                SYSTEM_SETTINGS -> Settings.System.getString(context.getContentResolver(), settingName).also {
                    Logger.debug("BaseCustomSettingsUtils", "readSettings: systemSettingKey: $settingName, systemSettingValue: $it")
                }
                GLOBAL_SETTINGS -> Settings.Global.getString(context.getContentResolver(), settingName).also {
                    Logger.debug("BaseCustomSettingsUtils", "readSettings: globalSettingKey: $settingName, globalSettingValue: $it")
                }
            }
        } catch (e: Settings.SettingNotFoundException) {
            Logger.errorWithThrowable("BaseCustomSettingsUtils", "readSettings: SettingNotFoundException: ", e)
            return null
        } catch (e: SecurityException) {
            Logger.errorWithThrowable("BaseCustomSettingsUtils", "readSettings: SecurityException: ", e)
            return null
        }

    }

    /**
     * Each block checks only that a key is present in dpcParams. Many blocks then take the value
     * from DpcParams.getParam or getBooleanParam with the context, while others read dpcParams
     * directly. The blocks run in the order written. A JSONException from getString on a
     * non-string value leaves the method, and so does a failed String cast. Either one skips every
     * later block.
     */
    @Throws(JSONException::class)
    open fun processDpcParams(context: Context, dpcParams: JSONObject?) {
        if (dpcParams == null) {
            Logger.debug("BaseCustomSettingsUtils", "processDpcParams: params object is null")
            return
        }

        Logger.debug("BaseCustomSettingsUtils", "processDpcParams: processing the dpcParams.")

        // The rename happens only when the stored value is non-null and non-empty, so an empty
        // string leaves the current app label unchanged.
        if (dpcParams.has(DpcParam.RENAME_ESPER_SETTINGS.toString())) {
            val newEsperSettingsName = DpcParams.getParam(context, DpcParam.RENAME_ESPER_SETTINGS)

            if (newEsperSettingsName != null && newEsperSettingsName.isNotEmpty()) {
                Logger.debug("BaseCustomSettingsUtils", "processDpcParams: setting new name for acme settings: $newEsperSettingsName")
                ApplicationInfoDaoWrapper.getInstance(context).renameApp("ESPER SETTINGS", newEsperSettingsName)
            }
        }

        if (dpcParams.has(DpcParam.ALLOW_POWER_OFF.toString())) {
            // true is passed as this parameter's default, while POWER_OFF and most others below
            // pass false.
            val isPowerOffAllowed = DpcParams.getBooleanParam(context, DpcParam.ALLOW_POWER_OFF, true)
            PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE).edit().putBoolean(
                DpcParam.ALLOW_POWER_OFF.toString(),
                isPowerOffAllowed
            )
        }

        if (dpcParams.has(DpcParam.POWER_OFF.toString())) {
            val powerOff = DpcParams.getBooleanParam(context, DpcParam.POWER_OFF, false)
            Logger.debug("BaseCustomSettingsUtils", "processDpcParams: powerOff -> Value: $powerOff")

            // DpcUtils.shouldPowerOff is reached only when the parameter is true. A present key
            // with a false value just logs.
            if (powerOff) DpcUtils.shouldPowerOff(context)
        }

        // This parameter is both written to the dpcParamPrefs editor and applied through
        // CSDKUtils. Whether that call succeeds is only logged and does not change the stored
        // value.
        if (dpcParams.has(DpcParam.BOOT_DEVICE_ON_CHARGER_DISABLED.toString())) {
            val bootDeviceOnChargerDisabled =
                DpcParams.getBooleanParam(context, DpcParam.BOOT_DEVICE_ON_CHARGER_DISABLED, true)
            PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean(
                    DpcParam.BOOT_DEVICE_ON_CHARGER_DISABLED.toString(),
                    bootDeviceOnChargerDisabled
                )

            val isBootOnChargeSet =
                CSDKUtils.setBootDeviceOnChargerDisabled(context, bootDeviceOnChargerDisabled)
            if (isBootOnChargeSet)
                Logger.debug("BaseCustomSettingsUtils", "processDpcParams: bootDeviceOnChargerDisabled -> Value: $bootDeviceOnChargerDisabled")
            else
                Logger.error("BaseCustomSettingsUtils", "processDpcParams: bootDeviceOnChargerDisabled: couldn't set value for bootDeviceOnChargerDisabled")
        }

        if (dpcParams.has(DpcParam.HIDE_SOFT_KEYS.toString())) {
            // The value must be a JSON string. Any other type, such as a number, fails the cast
            // with ClassCastException, which propagates out of processDpcParams.
            val hideSoftKeys = dpcParams.get(DpcParam.HIDE_SOFT_KEYS.toString())
            PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE).edit()
                .putString(DpcParam.HIDE_SOFT_KEYS.toString(), hideSoftKeys as String)
        }

        // Only handled when CommandUtils reports Wi-Fi support. Otherwise the key is logged and
        // ignored.
        if (dpcParams.has(DpcParam.WIFI_REGEX_NETWORK.toString())) {
            if (CommandUtils.isWifiSupported(context)) {
                val wifiAp = DpcParams.getParam(context, DpcParam.WIFI_REGEX_NETWORK)
                Logger.debug("BaseCustomSettingsUtils", "processDpcParams: Received wifiRegex Dpc param, processing: $wifiAp")
                try {
                    // The value is a JSON array of WifiAp. Entries whose wifiSsid is null are
                    // dropped. Each remaining SSID is compiled as a regex, registered with the
                    // controller, and collected. For example, two entries with one null SSID
                    // register one regex and pass a list of size 1 to updateScanResults.
                    val aps = Gson().fromJson(wifiAp, Array<WifiAp>::class.java)
                    val controller: WifiController = DeviceWiFiApi.getApi(context)
                    val wifiRegex: List<WifiRegex> = aps.mapNotNull {
                        val regex = it.wifiSsid
                        if (regex != null) {
                            WifiRegex(it, regex).also { wifiRegexItem ->
                                controller.addRegex(Regex(regex), wifiRegexItem)
                            }
                        } else {
                            null
                        }
                    }

                    // Runs only after every entry is registered. If a bad pattern throws partway
                    // through, regexes added before it stay registered and this call is skipped.
                    controller.updateScanResults(wifiRegex, null)

                    Logger.debug("BaseCustomSettingsUtils", "processDpcParams: Processed dpc params: $wifiAp")
                } catch (e: Exception) {
                    Logger.errorWithThrowable("BaseCustomSettingsUtils", "processDpcParams: Error converting provided param to wifiAp", e)
                }

            } else {
                Logger.debug("BaseCustomSettingsUtils", "processDpcParams: wifiApManagement not supported")
            }
        }

        // This block has the same string-only rule as HIDE_SOFT_KEYS: the value is cast to String
        // before being put into the editor.
        if (dpcParams.has(DpcParam.SHUTDOWN_DEVICE_STATE.toString())) {
            val shutdownDeviceState = dpcParams.get(DpcParam.SHUTDOWN_DEVICE_STATE.toString())
            PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE).edit()
                .putString(DpcParam.SHUTDOWN_DEVICE_STATE.toString(), shutdownDeviceState as String)
        }

        if (dpcParams.has(DpcParam.HIDDEN_ADMIN.toString())) {
            val hiddenAdmin = DpcParams.getBooleanParam(context, DpcParam.HIDDEN_ADMIN, false)
            // Unlike the other parameters, this one goes to the esperSettingsPreference file
            // rather than dpcParamPrefs.
            PrefsHelper.getPreferences(context, "esperSettingsPreference", Context.MODE_PRIVATE).edit()
                .putBoolean(DpcParam.HIDDEN_ADMIN.toString(), hiddenAdmin)
        }

        if (dpcParams.has(DpcParam.QUICK_PANEL_ITEMS.toString())) {
            val quickPanelItems = dpcParams.get(DpcParam.QUICK_PANEL_ITEMS.toString())
            PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE).edit()
                .putString(DpcParam.QUICK_PANEL_ITEMS.toString(), quickPanelItems as String)
        }

        // Any of the four APN keys leads to a single ApnUtil.processApn call. The individual
        // values are not read here.
        if (dpcParams.has(DpcParam.ADD_NEW_APN.toString()) ||
            dpcParams.has(DpcParam.ADD_NEW_APN_AND_SET_DEFAULT.toString()) ||
            dpcParams.has(DpcParam.SET_DEFAULT_APN_WITH_NAME.toString()) ||
            dpcParams.has(DpcParam.REMOVE_APN.toString())) {
            ApnUtil.processApn(context)
        }

        if (dpcParams.has(DpcParam.HIDE_LOCKSCREEN_SHORTCUTS.toString())) {
            val hideLockscreenShortcuts =
                DpcParams.getBooleanParam(context, DpcParam.HIDE_LOCKSCREEN_SHORTCUTS, false)
            PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean(
                    DpcParam.HIDE_LOCKSCREEN_SHORTCUTS.toString(),
                    hideLockscreenShortcuts
                )
        }

        if (dpcParams.has(DpcParam.ALLOW_EDGE_SCREEN.toString())) {
            val allowedEdgeScreen =
                DpcParams.getBooleanParam(context, DpcParam.ALLOW_EDGE_SCREEN, true)
            PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean(DpcParam.ALLOW_EDGE_SCREEN.toString(), allowedEdgeScreen)
        }

        if (dpcParams.has(DpcParam.WHITELIST_USB_DEVICE.toString())) {
            val whitelistUsbDevice = dpcParams.get(DpcParam.WHITELIST_USB_DEVICE.toString())
            PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE).edit()
                .putString(DpcParam.WHITELIST_USB_DEVICE.toString(), whitelistUsbDevice as String)
        }

        // getString accepts any JSON value and converts it to text, so no cast is involved, unlike
        // the blocks that use get.
        if (dpcParams.has(DpcParam.SET_WHITELIST_USB_DEVICE_PACKAGE.toString())) {
            val whitelistUsbDevicePackageJsonString =
                dpcParams.getString(DpcParam.SET_WHITELIST_USB_DEVICE_PACKAGE.toString())
            PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE).edit()
                .putString(
                    DpcParam.SET_WHITELIST_USB_DEVICE_PACKAGE.toString(),
                    whitelistUsbDevicePackageJsonString
                )
        }

        if (dpcParams.has(DpcParam.CLEAR_WHITELIST_USB_DEVICE_PACKAGE.toString())) {
            val whitelistUsbDevicePackageJsonString =
                dpcParams.getString(DpcParam.CLEAR_WHITELIST_USB_DEVICE_PACKAGE.toString())
            PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE).edit()
                .putString(
                    DpcParam.CLEAR_WHITELIST_USB_DEVICE_PACKAGE.toString(),
                    whitelistUsbDevicePackageJsonString
                )
        }

        // The airplane-mode restriction is handled only on P and later. On older releases the key
        // is silently ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (dpcParams.has(DpcParam.DISABLE_AIRPLANE_MODE.toString())) {
                val restrictAirplaneMode =
                    DpcParams.getBooleanParam(context, DpcParam.DISABLE_AIRPLANE_MODE, false)
                val devicePolicyProcessor = DevicePolicyProcessor(null, context)
                devicePolicyProcessor.setAirplaneModeRestricted(restrictAirplaneMode)
            }
        }

        // The key's value is not read here. Its presence alone triggers applyWifiRestriction.
        if (dpcParams.has(DpcParam.DISABLE_WIFI_MODE.toString())) {
            val devicePolicyProcessor = DevicePolicyProcessor(null, context)
            devicePolicyProcessor.applyWifiRestriction()
        }

        // The value is a string holding a JSON array of objects with ssid, host and port.
        // optString and optInt fill in "" and 0 when a field is missing. For example,
        // {"ssid":"Lab","host":"h","port":8080} calls setHttpProxy("Lab", "h", 8080). A parse
        // error stops at the failing entry, and entries before it have already been applied.
        if (dpcParams.has(DpcParam.SET_WIFI_PROXY.toString())) {
            Logger.info(
                "BaseCustomSettingsUtils", "processDpcParams: " +
                    "setting up " + DpcParam.SET_WIFI_PROXY
            )

            try {
                val wifiParamJSONArray = JSONArray(dpcParams.getString(DpcParam.SET_WIFI_PROXY.toString()))
                if (wifiParamJSONArray.length() != 0) {
                    for (i in 0 until wifiParamJSONArray.length()) {
                        val currentJSONObj = wifiParamJSONArray.getJSONObject(i)
                        val wifiController: WifiController = DeviceWiFiApi.getApi(context)
                        val ssid = currentJSONObj.optString("ssid")
                        val proxyHost = currentJSONObj.optString("host")
                        val proxyPort = currentJSONObj.optInt("port")
                        wifiController.setHttpProxy(ssid, proxyHost, proxyPort)
                    }
                }
            } catch (e: JSONException) {
                Logger.errorWithThrowable("BaseCustomSettingsUtils", "processDpcParams: JSONException: ", e)
            }
        }

        // The value is a JSON object whose keys and values are copied as strings into
        // currentsyncfilemetadata. If it fails to parse, the whole method returns here, which
        // skips HIDE_ESPER_BRANDING, REBRAND_NOTIFICATIONS and the nav-bar event below.
        if (dpcParams.has(DpcParam.FILE_DOWNLOADS.toString())) {
            val fileDownloads = dpcParams.getString(DpcParam.FILE_DOWNLOADS.toString())
            Logger.info("BaseCustomSettingsUtils", "processDpcParams: fileDownloads: $fileDownloads")

            val currentsyncfilemetadata = HashMap<String, String>()
            try {
                val fileDownloadsObj = JSONObject(fileDownloads)
                val keysIterator = fileDownloadsObj.keys()
                while (keysIterator.hasNext()) {
                    val currentKey = keysIterator.next()
                    val currentValue = fileDownloadsObj.getString(currentKey)
                    currentsyncfilemetadata[currentKey] = currentValue
                }
            } catch (e: Exception) {
                Logger.error("BaseCustomSettingsUtils", "processDpcParams: $e")
                return
            }

            val bundle = DpcBaseUtils.getAuthDetailsBundle(context)
            val baseUrl = CommonsUtils.getEnvironmentBaseUrl(bundle)
            // The base URL is joined without a separator, so it needs its own trailing slash. The
            // same URL serves as the client base and as the request target.
            val contentUrl = "${baseUrl}api/v0/enterprise/${bundle.getString("enterpriseId")}/content/"
            val authHeader = CommonsUtils.buildAuthorizationHeader(bundle)

            // The request and downloads run on the default executor, so processDpcParams returns
            // before any file is fetched. The captured map is not modified after this point.
            ExecutorUtils.runDefault(Runnable {
                val contentApi = HttpClientFactory.getClient(contentUrl).create(ContentApi::class.java)
                val call = contentApi.getContentFromUrl(authHeader, contentUrl)
                var result:JSONArray? = null
                try {
                    val response = call.execute()
                    // Only a successful response with a body is parsed, and its "results" array is
                    // taken.
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        val bodyJSON = JSONObject(response.body()!!.string())
                        result = bodyJSON.getJSONArray("results")
                    }
                } catch (e: Exception) {
                    Logger.error("BaseCustomSettingsUtils", "processDpcParams: $e")
                }
                // result stays null when the request throws or is unsuccessful, and it is still
                // passed to processFileNames. One ContentDownloader is then started per returned
                // file, each reporting to ContentSyncCallback.
                val fileSet = FileUtils2.processFileNames(result, currentsyncfilemetadata, contentUrl)
                for (file in fileSet) {
                    val contentDownloader = ContentDownloader(context, file, ContentSyncCallback)
                    contentDownloader.start()
                }
            })

        }

        // The value comes from DpcParams and is stored as a string, not as a boolean, unlike the
        // other flag-like parameters.
        if (dpcParams.has(DpcParam.HIDE_ESPER_BRANDING.toString())) {
            val isEsperBrandingHidden =
                DpcParams.getParam(context, DpcParam.HIDE_ESPER_BRANDING)
            PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE)
                .edit()
                .putString(DpcParam.HIDE_ESPER_BRANDING.toString(), isEsperBrandingHidden)
        }


        if (dpcParams.has(DpcParam.REBRAND_NOTIFICATIONS.toString())) {
            val notificationAppsList =
                dpcParams.getString(DpcParam.REBRAND_NOTIFICATIONS.toString())
            PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE)
                .edit()
                .putString(DpcParam.REBRAND_NOTIFICATIONS.toString(), notificationAppsList)
        }

        // Runs last, so it is reached only when no earlier block returned or threw.
        handleHideNavBarInKioskModeParam(dpcParams)
    }

    /**
     * Returns false for a null context, an empty string or JSON that does not parse. Otherwise it
     * stores the raw string under NO_INTERNET_FALLBACK_ACTION and returns true.
     */
    fun configNoNetworkFallback(context: Context?, params: String?): Boolean {

        if (context == null) {
            Logger.debug("BaseCustomSettingsUtils", "configNoNetworkFallback" + ": context is null")
            return false
        }

        if (TextUtils.isEmpty(params)) {
            Logger.debug("BaseCustomSettingsUtils", "configNoNetworkFallback" + ": Configuration string is either null or empty")
            return false
        }

        // The parsed object is used only to validate the input. It is the original params string
        // that gets stored, not a re-serialized copy.
        val noNetworkFallbackConfig = DpcUtils.fromJson(params!!, NoNetworkFallbackConfig::class.java)

        if (noNetworkFallbackConfig == null) {
            Logger.debug("BaseCustomSettingsUtils", "configNoNetworkFallback" + ": Invalid JSON Provided")
            return false
        }

        val keyPair = KeyPair().apply {
            key = DpcParam.NO_INTERNET_FALLBACK_ACTION.keyName
            value = params
        }

        val keyPairList = ArrayList<KeyPair>().apply {
            add(keyPair)
        }

        DpcParams.setParams(context, keyPairList)
        return true
    }

    /**
     * Only announces that nav-bar visibility may have changed. The event carries no value from the
     * parameter, and nothing is published when the key is absent.
     */
    fun handleHideNavBarInKioskModeParam(params: JSONObject) {
        if (params.has(DpcParam.HIDE_NAV_BAR_IN_KIOSK_MODE.toString())) {
            Logger.debug(
                "BaseCustomSettingsUtils",
                "handleHideNavBarInKioskModeParam: Publishing event, to hide/unhide navigation bar"
            )
            EventBus.publish(
                "KioskModeChanged",
                KioskModeChangedEventHandler.KioskModeEventType.NavigationBarVisibilityChanged
            )
        }
    }

    /**
     * Rejects a null context, an empty key or an empty value. It then writes through the
     * supervisor when it is ready, or directly through Settings.System otherwise.
     */
    fun processSystemSettings(context: Context?, key: String?, value: String?): Boolean {
        if (context == null) {
            Logger.debug("BaseCustomSettingsUtils", "processSystemSettings" + ": context is null")
            return false
        }

        if (TextUtils.isEmpty(key)) {
            Logger.debug("BaseCustomSettingsUtils", "processSystemSettings" + ": key is either null or empty")
            return false
        }

        if (TextUtils.isEmpty(value)) {
            Logger.debug("BaseCustomSettingsUtils", "processSystemSettings" + ": value is either null or empty")
            return false
        }

        // Readiness here is isSupervisorReady, while processGlobalSettings uses
        // isSupervisorFunctional.
        val result: Boolean = if (SupervisorManager.isSupervisorReady(context)) {
            setSystemSettingWithSV(context, key!!, value!!)
        } else {
            setSystemSettingRegular(context, key!!, value!!)
        }

        // Rotation settings are persisted whenever the key is accelerometer_rotation or
        // user_rotation, even if the write above returned false.
        if (key == Settings.System.ACCELEROMETER_ROTATION || key == Settings.System.USER_ROTATION) {
            PersistDeviceSettings.persistRotationSettings(context)
        }

        return result
    }

    /**
     * Direct Settings.System write. Failures such as a SecurityException from missing write
     * permission are caught and reported as false. The boolean returned by putString is not
     * checked.
     */
    private fun setSystemSettingRegular(context: Context, key: String, value: String): Boolean {
        Logger.info("BaseCustomSettingsUtils", "processSystemSettingsRegular: setting $key to $value")
        try {
            Settings.System.putString(context.contentResolver, key, value)
            return true
        } catch (e: Exception) {
            Logger.errorWithThrowable("BaseCustomSettingsUtils", "processSystemSettingsRegular: failed to set $key to $value", e)
            return false
        }
    }

    /**
     * Unlike setGlobalSettingWithSV, a null binder is not a failure here: it falls back to
     * setSystemSettingRegular, whose result becomes the return value. A Throwable from the binder
     * call sets false.
     */
    private fun setSystemSettingWithSV(context: Context, key: String, value: String): Boolean {
        var result = true
        SupervisorManager.getInstance(context).requestRemoteService(object : SupervisorManager.SupervisorCallback {
            public override fun onSupervisorBound(binder: EventInjector?) {
                if (binder != null) {
                    try {
                        Logger.info("BaseCustomSettingsUtils", "processSystemSettingsWithSV" + ": setting $key to $value")
                        binder.putSystemString(key, value)
                    } catch (e: Throwable) {
                        Logger.errorWithThrowable("BaseCustomSettingsUtils", "processSystemSettingsWithSV" + ": failed to set $key to $value", e)
                        result = false
                    }

                } else {
                    result = setSystemSettingRegular(context, key, value)
                }
            }
        })
        return result
    }

    /**
     * Validates the inputs, then chooses the supervisor when it is functional, else the
     * DevicePolicyManager path on Lollipop or later. For example, key auto_time with value 1,
     * supervisor down, on API 28 takes the whitelist path and returns true. Older releases log and
     * return false.
     */
    fun processGlobalSettings(context: Context?, globalSettingKey: String?, globalSettingValue: String?): Boolean {
        if (context == null) {
            Logger.debug("BaseCustomSettingsUtils", "processGlobalSettings" + ": context is null")
            return false
        }

        if (TextUtils.isEmpty(globalSettingKey)) {
            Logger.debug("BaseCustomSettingsUtils", "processGlobalSettings" + ": key is either null or empty")
            return false
        }


        if (TextUtils.isEmpty(globalSettingValue)) {
            Logger.debug("BaseCustomSettingsUtils", "processGlobalSettings" + ": value is either null or empty")
            return false
        }

        if (SupervisorManager.isSupervisorFunctional(context)) {
            return setGlobalSettingWithSV(context, globalSettingKey!!, globalSettingValue!!)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return setGlobalSettingRegular(context, globalSettingKey!!, globalSettingValue!!)
        } else {
            Logger.error("BaseCustomSettingsUtils", "processGlobalSettings: operation not supported on this device.")
        }

        return false
    }

    /**
     * Processes managed app configurations.
     *
     * @param context           Application context.
     * @param managedAppConfigurationsString     String containing managed app configurations in Json format.
     * @param resultCallback     Optional Callback to return process result.
     */

    fun processManagedAppConfigurations(context: Context?, managedAppConfigurationsString: String?, resultCallback: ResultCallback?): Boolean {
        // Returns false for a null context, an empty string, unparsable JSON, or JSON with no
        // managedAppConfigurations list. Otherwise it returns true once the list is handed to
        // ManagedAppConfigurationsProcessor. The callback-taking constructor is used only when a
        // callback is supplied.
        if (context == null) {
            Logger.debug("BaseCustomSettingsUtils", "processManagedAppConfigurations" + ": context is null")
            return false
        }

        if (TextUtils.isEmpty(managedAppConfigurationsString)) {
            Logger.debug("BaseCustomSettingsUtils", "processManagedAppConfigurations" + ": Configuration string is either null or empty")
            return false
        }

        val managedAppConfigurations = DpcUtils.fromJson(managedAppConfigurationsString!!, ManagedAppConfigurations::class.java)

        if (managedAppConfigurations != null && managedAppConfigurations!!.managedAppConfigurations != null) {
			if (resultCallback == null) {
				ManagedAppConfigurationsProcessor(context, managedAppConfigurations!!.managedAppConfigurations!!).process()
			} else {
				ManagedAppConfigurationsProcessor(context, managedAppConfigurations!!.managedAppConfigurations!!, resultCallback).process()
			}

			return true
		}

		return false
	}

}
