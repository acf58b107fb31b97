/*
 * Declares the device details the telemetry code asks of its host: identity and grouping, tenant
 * and policy identifiers, component versions, settings and permission state, sensor readings,
 * location, app usage and data usage. TelemetryManager keeps one implementation, supplied through
 * init, and passes a Context on most calls. Two calls answer asynchronously:
 * fetchDeviceGroupDetails reports through a PairConsumer, and fetchMqttAuthSecrets through an
 * MqttAuthCallback. The rest return their value directly, and nullable results let an
 * implementation report that a value is absent.
 */
package io.esper.telemetry.init

import android.app.usage.UsageStats
import android.content.Context
import android.content.pm.PackageInfo
import com.ralrilin.autoprovision.models.DeviceId
import com.ralrilin.elrarex.models.DeviceGroupDetails
import io.esper.telemetry.models.RawDeviceData

/**
 * Interface exposing methods for fetching DPC specific device information.
 */
interface DpcDataProvider {

    fun getDeviceName(context: Context): String?

    fun getDeviceId(context: Context): String?

    fun getCurrentDeviceIdIdentifiers(context: Context): DeviceId?

    fun getDeviceAlias(context: Context): String?

    fun getGroupDetails(context: Context): DeviceGroupDetails?

    fun fetchDeviceGroupDetails(context: Context, consumer: PairConsumer<Boolean, DeviceGroupDetails>)

    fun getTenantName(context: Context): String?

    fun getClientId(context: Context): String?

    fun getEnterpriseId(context: Context): String?

    fun getPolicyID(context: Context): String?

    fun getDPCVersion(): String?

    fun getSupervisorVersion(context: Context): String?

    fun getHelperVersion(context: Context): String?

    fun getRemoteViewerVersion(context: Context): String?

    fun isReleaseChannelProd(): Boolean

    fun getSubscriberId(context: Context):String?

    fun getProvisioningDate(context:Context):String?

    fun getIsGmsDevice(context: Context):Boolean?

    fun getADBState(context: Context, name: String): Any?

    fun isAdminEnabled(context: Context): Boolean

    /**
     * Unlike getIsGmsDevice, which may return null, these return a definite Boolean.
     */
    fun isGooglePlayServicesAvailable(context: Context): Boolean

    fun isMobileDataAvailable(context:Context) : Boolean

    /**
     * TelemetryManager.fetchMqttAuth calls this with its own callback after every bind, and that
     * callback stores the result in TelemetryManager.mqttAuth.
     */
    fun fetchMqttAuthSecrets(context: Context,callback: MqttAuthCallback)

    fun getDeviceTemperatures(context: Context, type: Int, source: Int): FloatArray?

    fun getFanSpeeds(context: Context, ): FloatArray? 

    fun getAccessibilityData(context: Context): Map<String, RawDeviceData?>?

    fun getKioskEventData(context: Context): String?

    fun isAppOpsPermissionGranted(context: Context, permission: String): Boolean

    fun setAppOpGranted(context: Context, opCode: Int, granted: Boolean)

    fun getSecureSetting(context: Context, keyOfSetting: String): String?

    fun getSystemSetting(context: Context, keyOfSetting: String): String?

    fun getLocationData(context: Context): Map<String, String?>?

    fun queryUsageStats(context: Context,
                        intervalType: Int,
                        beginTimeMillis: Long,
                        endTimeMillis: Long): List<UsageStats>?

    fun getAppDataUsageData(context: Context,

                            subscriberId: String?,

                            startTime: Long,

                            endTime: Long,

                            bucketDuration: Int,

                            packageInfo: PackageInfo): Map<String, RawDeviceData>?

}
