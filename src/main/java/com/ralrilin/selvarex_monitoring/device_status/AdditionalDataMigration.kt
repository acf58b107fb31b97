/*
 * Fills the device status database with a first set of additional status entries. The entries are
 * built from the stored policies and the current template, and grouped under integer type codes.
 * createFirstTimeDataEntries is the only public entry point: it checks a preference flag and then
 * runs four collectors in turn, for application, system, security and call restriction data. Each
 * collector builds an ordered key-value map and hands it to storeAdditionalData, which turns the
 * map into entities for one type and inserts them through the status DAO. The type codes 1, 2, 3
 * and 5 match the codes AdditionalStatusReporter gives to the same status groups.
 */
package com.ralrilin.selvarex_monitoring.device_status

import android.content.Context
import com.ralrilin.selvarex_monitoring.db.DeviceStatusDatabaseFactory
import com.ralrilin.elrarex.utils.PolicyUtils
import com.ralrilin.elrarex.utils.TemplateUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.models.DeviceStatusMapper
import app.logging2.Logger

object AdditionalDataMigration {
    @JvmField
    val instance = this

    private const val TAG = "AdditionalDeviceStatusInfoMigration"

    /**
     * Store the additional device status information in the database
     * @param type Type of additional device status information
     * @param context Context
     * @param map Map containing the data
     */
    private fun storeAdditionalData(type: Int, context: Context, map : Map<String, Any?>) {
        // The whole map is converted under one type code and written in a single insertStatuses
        // call, so every key in the map is stored with the same type.
        DeviceStatusDatabaseFactory.getStatusDao(context).insertStatuses(DeviceStatusMapper.toEntities(type, map))
    }

    /**
     * Collect the information and save in the database
     * @param context Context
     */
    private fun collectApplicationData(context: Context) {
        Logger.debug(TAG, "getApplicationAdditionalData: started")
        // LinkedHashMap keeps insertion order, so the ended log line lists the keys in the order
        // they were put.
        val map = LinkedHashMap<String, Any?>()
        map.put("managed_google_play_disabled", TemplateUtils.isManagedGooglePlayDisabledInTemplate(context))

        storeAdditionalData(1, context, map)
        Logger.debug(TAG, "getApplicationAdditionalData: ended $map")
    }

    /**
     * Collect the information and save in the database
     * @param context Context
     */
    private fun collectCallRestrictionsData(context: Context) {
        Logger.debug(TAG, "getCallRestrictionsAdditionalData: started")
        val map = LinkedHashMap<String, Any?>()

        // The locally stored phone policy wins; the current template's phone policy is read only
        // when no local one exists.
        var phonePolicyEntity = PolicyUtils.getPhonePolicy(context)
        if(phonePolicyEntity == null) {
            val template = TemplateUtils.getCurrentTemplate(context)
            phonePolicyEntity = template?.template?.phonePolicy
        }
        if(phonePolicyEntity != null) {
            // Nothing is stored when neither source yields a policy or the policy has no id. In
            // those cases this method writes no type 5 entry, and the ended log shows an empty
            // map.
            phonePolicyEntity.id?.let {
                map.put("phone_policy_id",  it)

                storeAdditionalData(5, context, map)
            }
        }

        Logger.debug(TAG, "getCallRestrictionsAdditionalData: ended $map")
    }

    /**
     * Collect the information and save in the database
     * @param context Context
     */
    private fun collectSecurityData(context: Context) {
        Logger.debug(TAG, "getSecurityAdditionalData: started")
        val map = LinkedHashMap<String, Any?>()

        // Without a security policy the method returns here, so no type 3 entry is stored and the
        // ended log line is not written.
        val securityPolicy = PolicyUtils.getSecurityPolicy(context) ?: return

        securityPolicy.apply {
            map.put("device_update_policy", systemUpdatePolicy)
            map.put("device_password_policy", devicePasswordPolicy)
            map.put("permission_policy", permissionPolicy)
            // A missing account id list is stored as an empty array rather than null.
            map.put("frp_googles", frpAccountIds ?: arrayOf<String>())
        }
        storeAdditionalData(3, context, map)
        Logger.debug(TAG, "getSecurityAdditionalData: ended $map")
    }

    /**
     * Collect the information and save in the database
     * @param context Context
     */
    private fun collectSystemData(context: Context) {
        Logger.debug(TAG, "getSystemAdditionalData: started")
        val map = LinkedHashMap<String, Any?>()
        // Same fallback as for the phone policy: the local device policy first, then the current
        // template's device policy.
        var devicePolicyEntity = PolicyUtils.getLocalDevicePolicy(context)
        if(devicePolicyEntity == null) {
            val template = TemplateUtils.getCurrentTemplate(context)
            devicePolicyEntity = template?.template?.devicePolicy
        }

        map.apply {
            // Every flag falls back to false, so with no policy from either source all eighteen
            // keys are still stored, each as false.
            put("disable_play_store", devicePolicyEntity?.disablePlayStore ?: false)
            put("factory_reset_disabled", devicePolicyEntity?.factoryResetDisabled ?: false)
            put("keyguard_disabled", devicePolicyEntity?.keyguardDisabled ?: false)
            put("safe_boot_disabled", devicePolicyEntity?.safeBootDisabled ?: false)
            put("status_bar_disabled", devicePolicyEntity?.statusBarDisabled ?: false)
            put("camera_disabled", devicePolicyEntity?.cameraDisabled ?: false)
            put("screenshot_disabled", devicePolicyEntity?.screenshotDisabled ?: false)
            put("usb_connectivity_disabled", devicePolicyEntity?.usbConnectivityDisabled ?: false)
            put("usb_file_transfer_disabled", devicePolicyEntity?.usbFileTransferDisabled ?: false)
            put("tethering_disabled", devicePolicyEntity?.tetheringDisabled ?: false)
            put("app_uninstall_disabled", devicePolicyEntity?.appUninstallDisabled ?: false)
            put("date_time_config_disabled", devicePolicyEntity?.dateTimeConfigDisabled ?: false)
            put("sms_disabled", devicePolicyEntity?.smsDisabled ?: false)
            put("nfc_beam_disabled", devicePolicyEntity?.nfcBeamDisabled ?: false)
            put("outgoing_calls_disabled", devicePolicyEntity?.outgoingCallsDisabled ?: false)
            put("disable_local_app_install", devicePolicyEntity?.disableLocalAppInstall ?: false)
            put("enable_android_settings_app", devicePolicyEntity?.enableAndroidSettingsApp ?: false)
            put("google_assistant_disabled", devicePolicyEntity?.googleAssistantDisabled ?: false)
        }
        storeAdditionalData(2, context, map)
        Logger.debug(TAG, "getSystemAdditionalData: ended $map")
    }

    /**
     * Collect all the additional information to be saved in the database. This will be done for the first time after the migration
     * @param context Context
     */
    fun createFirstTimeDataEntries(context: Context) {
        Logger.debug(TAG, "createFirstTimeDataEntry: started")

        val prefs = PrefsHelper.getPreferences(context, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE)

        // The collectors run only while the flag is false, and a missing flag counts as false;
        // after they run, true is put under the same key.
        if (!prefs.getBooleanOrDefault("IsAdditionalDataAdded",  false)) {
            Logger.debug(TAG, "createFirstTimeDataEntry: processing additiona; data")
            // Order is application, system, security, then call restrictions. Each collector
            // writes its own entries independently, so one that stores nothing does not stop the
            // later ones.
            collectApplicationData(context)
            collectSystemData(context)
            collectSecurityData(context)
            collectCallRestrictionsData(context)
            prefs.edit().putBoolean("IsAdditionalDataAdded", true)
        }
    }

}
