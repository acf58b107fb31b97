/*
 * Supplies device data to the telemetry library through the DpcDataProvider interface, mostly by
 * delegating each query to DPC utilities, platform managers, Settings or SharedPreferences. The
 * class holds no state of its own; the data it reads lives in the "location_data" and
 * "GroupDetailsPref" preference files and in the managers it calls. Synchronous getters return
 * null, an empty collection or false when data or OS support is absent. MQTT credentials, device
 * group details and app-op changes are delivered through callbacks instead of return values.
 * Accessibility data is read back through the provider registered with TelemetryManager, using
 * this class's own getSecureSetting and getSystemSetting signatures.
 */
package com.ralrilin.selvarex_monitoring.telemetry

import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.os.HardwarePropertiesManager
import android.telephony.TelephonyManager
import app.analytics.core.operationFailedFailure
import app.logging2.Logger
import app.sync.logFailureThrowable
import com.ralrilin.autoprovision.models.DeviceId
import com.ralrilin.clientid.ClientIdManager
import com.ralrilin.selvarex_monitoring.MonitoringManager
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.elrarex.manager.AdbBridgeManager
import com.ralrilin.elrarex.manager.SupervisorManager
import com.ralrilin.elrarex.models.DeviceGroupDetails
import com.ralrilin.elrarex.secrets.SecretType
import com.ralrilin.elrarex.secrets.SecretsManager
import com.ralrilin.elrarex.secrets.api.SecretsSource
import com.ralrilin.elrarex.secrets.mqtt.MqttCredentials
import com.ralrilin.elrarex.utils.AppOpsBase
import com.ralrilin.elrarex.utils.AppOpsUtils
import com.ralrilin.elrarex.utils.AppUtils
import com.ralrilin.elrarex.utils.DpcBaseUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.utils.PolicyUtils
import com.ralrilin.elrarex.utils.hasNonBlankTail
import com.ralrilin.tesseractAidlExecutor.GetAppDataUsageData
import io.esper.avroserialization.schema.gson
import io.esper.telemetry.init.DpcDataProvider
import io.esper.telemetry.init.MqttAuthCallback
import io.esper.telemetry.init.PairConsumer
import io.esper.telemetry.init.TelemetryManager
import io.esper.telemetry.models.MqttAuth
import io.esper.telemetry.models.RawDeviceData
import io.selvarex.commons.CommonConstants
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.DeviceIdUtils
import io.selvarex.commons.NetworkUtils
import io.selvarex.commons.PrefsHelper

/**
 * Top-level constant shared across the package, used as the log tag for the parse and app-op
 * failures below.
 */
const val TAG = "TelDpcDataProviderImp";

class TelDpcDataProviderImp : DpcDataProvider {
    override fun queryUsageStats(
        context: Context,
        intervalType: Int,
        startTime: Long,
        endTime: Long
    ): List<UsageStats> {
        // UsageStatsManager exists from API 21, so older devices get an empty list. A null result
        // from the platform is also mapped to an empty list.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val usm = CommonsUtils.getUsageStatsManager(context)
            return usm.queryUsageStats(intervalType, startTime, endTime) ?: emptyList()


        }
        return emptyList()
    }

    override fun getKioskEventData(context: Context): String? {
        return  PolicyUtils.getKioskAppDisplayName(context)
    }

    override fun getDeviceName(context: Context): String? {
       return context?.let { CommonsUtils.getDeviceName(it) }
    }

    /**
     * Returns an empty string when the platform reports no subscriber id. A SecurityException
     * thrown by TelephonyManager is not caught here and reaches the caller.
     */
    override fun getSubscriberId(context: Context): String {
        var subscriberId = ""
        if (context != null) {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
           subscriberId = telephonyManager.subscriberId ?: ""
        }

        return subscriberId
    }




    /**
     * Map keys are the setting names themselves, and each value wraps the raw setting string,
     * which is null when that setting is unset. master_mono is read from System settings and the
     * rest from Secure settings. Returns null when no data provider is registered, and
     * getAccessibilityData turns that into an empty map.
     */
    private fun getAccessibilityProperties(context: Context): Map<String, RawDeviceData>? {
        val dataProvider = TelemetryManager.getDataProvider()
        if (dataProvider != null) {
            val map = mutableMapOf<String, RawDeviceData>()
            map.put("high_text_contrast_enabled", RawDeviceData(
                dataProvider.getSecureSetting(context = context, "high_text_contrast_enabled")))
            map.put("accessibility_display_daltonizer", RawDeviceData(
                dataProvider.getSecureSetting(context = context, "accessibility_display_daltonizer")))
            map.put("master_mono", RawDeviceData(
                dataProvider.getSystemSetting(context = context, "master_mono")))
            map.put("display_density_forced", RawDeviceData(
                dataProvider.getSecureSetting(context = context, "display_density_forced")))
            // The two TalkBack entries use full component-name strings as Secure setting names,
            // exactly as written.
            map.put("com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService", RawDeviceData(
                dataProvider.getSecureSetting(context = context, "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService")))
            map.put("com.google.android.marvin.talkback/com.google.android.accessibility.selecttospeak.SelectToSpeakService", RawDeviceData(
                dataProvider.getSecureSetting(context = context, "com.google.android.marvin.talkback/com.google.android.accessibility.selecttospeak.SelectToSpeakService")))
            return map
        }
        return null
    }

    override fun getSupervisorVersion(context: Context): String? {
       return context?.let{
           // The supervisor package version is reported only when SupervisorManager says the
           // required permissions are held; otherwise the result is null.
           if(!SupervisorManager.lacksRequiredPermissions(it))
               AppUtils.getAppVersionName(it, CommonsUtils.getOculusSupervisorPackage())
           else null
       }
    }


    override fun getDeviceId(context: Context): String? {
        return context?.let { CommonsUtils.getDeviceId(it) }
    }

    override fun getClientId(context: Context): String?{
        // Falls back to the device's unique id when no client id is stored
        return context?.let {
            val clientId = ClientIdManager.getClientId(it)
            // isBlank also treats a whitespace-only client id as absent, so "  " falls back to the
            // unique device id.
            if (clientId.isBlank()) DeviceUtils.getUniqueDeviceIdFromContext(it) else clientId
        }
    }

    override fun getLocationData(context: Context): Map<String,String>? {
        return context?.let {
            val preferences = PrefsHelper.getPreferences(it, "location_data",
                Context.MODE_PRIVATE)
            // All three keys must be present. If only latitude and longitude are stored, the
            // result is null rather than a partial map. The returns inside let exit the whole
            // method.
            if (preferences.contains("longitude") && preferences.contains("latitude") && preferences.contains("altitude")) {
                return mapOf(
                        "latitude" to preferences.getString("latitude"),
                        "longitude" to preferences.getString("longitude"),
                        "altitude" to preferences.getString("altitude")
                )
            }
            return null
        }
    }

    /**
     * The work is posted to the main thread. If the environment URL lacks a non-blank tail or the
     * device is not authenticated, nothing is requested and mqttAuthCallback is never invoked.
     */
    override fun fetchMqttAuthSecrets(context: Context, mqttAuthCallback: MqttAuthCallback) {
        context?.let {
            ExecutorUtils.runOnMainThread(
                Runnable {
                    if (DeviceUtils.getEnvironmentUrlFromContext(it).hasNonBlankTail()
                        && DpcBaseUtils.isAuthenticated(context)) {

                        SecretsManager.getOrCreate(context).getSecretsWithRefresh(
                            SecretType.MQTT,
                            object : SecretsManager.SecretsListener {
                                override fun onSuccess(secrets: SecretsSource) {
                                    // The cast assumes an MQTT request yields MqttCredentials.
                                    // Blank credentials are routed to onFailure, so they take the
                                    // same retry path as a real failure.
                                    val credentials = secrets as MqttCredentials
                                    if (credentials.getUserName().isNullOrEmpty() || credentials.getPassword().isNullOrEmpty()) {
                                        onFailure("Auth Credentials empty")
                                        return
                                    }
                                        // The non-null assertions rely on the emptiness check just
                                        // above.
                                        mqttAuthCallback.onMqttAuth(MqttAuth(username = credentials.getUserName()!!, password = credentials.getPassword()!!))
                                }

                                override fun onFailure(reason: String) {
                                    Logger.error(
                                        "TelDpcDataProviderImp",
                                        "Failed to get MQTT secrets, reason: $reason, reattempting"
                                    )
                                    // Each failure logs and then starts another refresh request
                                    // with this same listener. Requests therefore repeat until
                                    // non-empty credentials arrive, with no count or delay between
                                    // them.
                                    SecretsManager.getOrCreate(context)
                                        .getSecretsWithRefresh(
                                            SecretType.MQTT,
                                            this,
                                            true
                                        );

                                }
                            },
                            true
                        )
                    }
                }
            )

        }
    }

    override fun fetchDeviceGroupDetails(
        context: Context,
        consumer: PairConsumer<Boolean, DeviceGroupDetails>
    ) {
        // On a provisioned device, MonitoringManager answers the consumer itself. Otherwise the
        // consumer is answered at once with (false, null).
        if (context != null && DpcUtils.isProvisioned(context)) {
            MonitoringManager.getDeviceGroupDetails(context, consumer)
            return
        }
        // The consumer's type argument is non-null DeviceGroupDetails, so it is recast to accept a
        // null value. Generic erasure means no runtime check fails.
        @Suppress("UNCHECKED_CAST")
        (consumer as PairConsumer<Boolean, DeviceGroupDetails?>).accept(false, null)
    }

    override fun getAppDataUsageData(
        context: Context,
        subscriberId: String?,
        startTime: Long,
        endTime: Long,
        uid: Int,
        packageInfo: PackageInfo
    ): Map<String, RawDeviceData> {
        context?.let {
            // getProperty takes its arguments as a positional list, so the order subscriberId,
            // startTime, endTime, uid, packageInfo must match what GetAppDataUsageData expects.
            val result = GetAppDataUsageData(context).getProperty(
                listOf(
                    subscriberId,
                    startTime,
                    endTime,
                    uid,
                    packageInfo
                )
            )

            try {
                // Because of erasure, the as? cast only checks that the result is a Map, not its
                // key or value types. Any non-map result, including null, becomes an empty map.
                return result as? Map<String, RawDeviceData> ?: emptyMap()
            } catch (ex: Exception) {
                Logger.errorWithThrowable(
                    TAG,
                    "getAppDataUsageData: Exception while parsing data to map of String, RawDeviceData",
                    ex
                )
            }
            return emptyMap()

        }
        return emptyMap()
    }

    override fun getSystemSetting(context: Context, params: String): String? {
       // Both setting readers return the raw stored string, or null when the name is not set.
       return android.provider.Settings.System.getString(context.contentResolver, params)
    }

    override fun getSecureSetting(context: Context, params: String): String? {
        return android.provider.Settings.Secure.getString(context.contentResolver, params)
    }

    override fun isAppOpsPermissionGranted(
        context: Context,
        opStrPermission: String
    ): Boolean {
        return context?.let{
            // The op is checked for this app's own package, not for any other app.
            AppOpsBase.isOpAllowed(context, opStrPermission, context.packageName)
        } ?: false
    }

    override fun setAppOpGranted(
        context: Context,
        opCode: Int,
        granted: Boolean
    ) {
        context?.let {
            // Success is ignored. A failure is logged with an operation-failed record, and nothing
            // is reported back to the caller.
            AppOpsUtils.setGrantedForSelf(context, opCode, granted, object : AppOpsUtils.OpsResultCallback {
                override fun onSuccess() {
                }

                override fun onFailure(exception: Throwable) {
                    logFailureThrowable(
                        "setAppOpGranted: onFailure ${exception.message}",
                        exception,
                        operationFailedFailure(TAG, "Telemetry", "Telemetry DPC Interface")
                    )
                }
            })
        }
    }



    override fun getHelperVersion(context: Context): String? {
       return context?.let{ AppUtils.getAppVersionName(it, "io.selvarex.helper") }
    }

    override fun getRemoteViewerVersion(context: Context): String? {
        return context?.let{ AppUtils.getAppVersionName(it, "io.esper.remoteviewer") }
    }

    override fun getEnterpriseId(context: Context): String? {
        return context?.let{ DeviceUtils.getEnterpriseId(it) }
    }

    override fun getTenantName(context: Context): String? {
        // The tenant name is the environment base URL taken from the stored authentication details
        // bundle.
        return context?.let{ CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context)) }
    }

    override fun getCurrentDeviceIdIdentifiers(context: Context): DeviceId? {
        return context?.let{ DeviceIdUtils.collectDeviceId(context) }
    }

    override fun getADBState(context: Context, key: String): Any? {
        // Callers must know the key to interpret the untyped result. remote_adb_ip maps a null
        // address to "". Any unrecognised key, for example "remote_adb_port" or a misspelling,
        // falls through to the remote ADB port.
        return when (key) {
            "adb_enabled" -> CommonsUtils.isAdbEnabled(context)
            "adb_timeout" -> CommonsUtils.getAdbTimeout(context)
            "remote_adb_ip" -> {
                val remoteAdbIp =  AdbBridgeManager.getRemoteAdbIp()
                if(remoteAdbIp==null) ""
                else remoteAdbIp
            }
            "remote_adb_enabled" -> AdbBridgeManager.isConnected()
            else -> { AdbBridgeManager.getRemoteAdbPort()}
        }
    }


    override fun isAdminEnabled(context: Context): Boolean {
        return DpcUtils.isDeviceAdminOrOwner(context)
    }


    override fun getDeviceAlias(context: Context): String? {
        return context?.let{ CommonsUtils.getDeviceAlias(it)}
    }

    override fun getIsGmsDevice(context: Context): Boolean? {
        return context?.let { DpcUtils.isGooglePlayServicesAvailable(it) }
    }

    /**
     * Returns the accessibility settings map when a data provider is registered, and an empty map
     * otherwise.
     */
    override fun getAccessibilityData(context: Context): Map<String, RawDeviceData> {
        context?.let{
            val accessibilityProperties = getAccessibilityProperties(it)
            if (accessibilityProperties != null) {
                return accessibilityProperties
            }
            return try {
                emptyMap()
            } catch (ex: Exception) {
                Logger.errorWithThrowable(
                    TAG,
                    "getAccessibilityData: Exception while parsing data to map of String, RawDeviceData",
                    ex
                )
                emptyMap()
            }
        }
        return emptyMap()
    }

    override fun getGroupDetails(context: Context): DeviceGroupDetails? {
        context?.let{
            val prefs = PrefsHelper.getPreferences(context, "GroupDetailsPref", Context.MODE_PRIVATE)
            // The group details are stored as a JSON string under "GroupDetails" and deserialised
            // with gson. A missing entry gives null, while malformed JSON makes gson throw to the
            // caller.
            val groupDetailsString = prefs.getStringOrDefault("GroupDetails", null)
            groupDetailsString?.let {
                return gson.fromJson<DeviceGroupDetails>(it,DeviceGroupDetails::class.java)
            }
        }
        return null
    }

    override fun getProvisioningDate(context: Context): String? {
        return context?.let { DpcBaseUtils.getProvisioningDate(context) }
    }

    override fun isReleaseChannelProd(): Boolean {
        return CommonConstants.BuildFlavor.prod.name.equals("prod")
                || CommonConstants.BuildFlavor.beta.name.equals("prod")
    }

    override fun getPolicyID(context: Context): String? {
        return context?.let{ CommonsUtils.getPolicyId(it) }
    }

    override fun isMobileDataAvailable(context: Context): Boolean {
        // Mobile data availability is reported as whether the SIM is ready; it does not check the
        // data connection itself.
        return context?.let{ NetworkUtils.isSimReady(it) } ?: false
    }

    override fun getDPCVersion(): String {
        return "v7.17.0324"
    }

    override fun isGooglePlayServicesAvailable(context: Context): Boolean {
        return DpcUtils.isGooglePlayServicesAvailable(context)
    }

    override fun getFanSpeeds(context: Context): FloatArray {
        // The check is strictly greater than N, so API 24 and below get an empty array even though
        // HardwarePropertiesManager exists on API 24.
        return if (context != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
           (context.getSystemService(Context.HARDWARE_PROPERTIES_SERVICE) as HardwarePropertiesManager).fanSpeeds
        } else{
            floatArrayOf()
        }
    }
    override fun getDeviceTemperatures(context: Context, type: Int, source: Int): FloatArray {
        // type and source pass straight through to HardwarePropertiesManager. The same strict API
        // check applies, returning an empty array on API 24 and below.
        return if (context != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            (context.getSystemService(Context.HARDWARE_PROPERTIES_SERVICE) as HardwarePropertiesManager).getDeviceTemperatures(type,source)
        } else {
            floatArrayOf()
        }
    }
}
