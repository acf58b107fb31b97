/*
 * Reads display, screen-timeout, connectivity, sound, date-time and GPS settings out of a
 * blueprint revision as fields, then applies them to the device through DeviceSettingsProcessor.
 * runBlueprint applies device settings and then network settings, starting a revert when device
 * settings fail. runState maps a provisioning state name to one step: upload device properties,
 * apply settings, save states, start services, apply network or sync Wi-Fi. Most steps end by
 * publishing their own state name, and some paths publish a failure or start a revert instead.
 * getOrCreate hands out one shared instance and replaces it once it is no longer active.
 */
package com.ralrilin.devicesettings

import com.ralrilin.elrarex.utils.DpcBaseUtils

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.blueprint.BlueprintRevision
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningFailureDetails
import com.ralrilin.elrarex.utils.FirebaseUtils
import com.ralrilin.elrarex.utils.Outcome
import com.ralrilin.elrarex.utils.AnalyticsUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.SharedPrefObjectUtils
import com.ralrilin.elrarex.constants.PolicyConstants.DeviceState2
import com.ralrilin.elrarex.featureflags.FeatureFlagsManager
import com.ralrilin.selvarex_monitoring.DeviceProperties
import com.ralrilin.selvarex_monitoring.MonitoringManager
import com.ralrilin.selvarex_monitoring.callback.OperationCallback
import com.ralrilin.selvarex_monitoring.status.AdditionalStatusReporter
import com.ralrilin.observer.EventBus
import io.esper.eeabridge.LocationStore
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.provisioning.ProvisioningState
import io.selvarex.commons.provisioning.StateEvent
import io.selvarex.elrarex.R
import app.logging2.Logger
import app.sync.toBoolean

class SystemProcessor(context: Context) : BlueprintProcessor(context) {
    override val tag: String get() = "SystemProcessor"

    /**
     * Each blueprint section is optional, and a null section contributes nothing. The list is
     * built in a fixed order: display, security, connectivity, sound, date-time, then GPS.
     */
    override fun parseBlueprintFields(
        blueprint: BlueprintRevision,
        additionalDetails: Map<String, Any?>?
    ): List<BlueprintField> {
        val fields = mutableListOf<BlueprintField>()
        Logger.debug(tag, "getRelevantBlueprintDetails: display_branding = ${blueprint.display_branding}")
        // getField is called once per wanted name and yields null when no field comes back, so
        // absent settings are skipped and not added as nulls.
        blueprint.display_branding?.getField("rotation_state", blueprintType, gson)?.also {
            Logger.debug(tag, "${::parseBlueprintFields.name}: adding rotation_state field")
            fields.add(it)
        }
        blueprint.display_branding?.getField("brightness_scale", blueprintType, gson)?.also {
            Logger.debug(tag, "${::parseBlueprintFields.name}: adding brightness_scale field")
            fields.add(it)
        }
        Logger.debug(tag, "getRelevantBlueprintDetails: security = ${blueprint.security}")
        blueprint.security?.getField("screen_off_timeout", blueprintType, gson)?.also {
            Logger.debug(tag, "${::parseBlueprintFields.name}: adding screen_off_timeout field")
            fields.add(it)
        }
        Logger.debug(tag, "getRelevantBlueprintDetails: connectivity = ${blueprint.connectivity}")
        // Only these four connectivity entries are requested, so other connectivity settings in
        // the blueprint are left out.
        val connectivityFieldNames = listOf("sms_disabled", "outgoing_calls_disabled", "nfc_beam_disabled", "enable_bluetooth")
        blueprint.connectivity?.getFields(blueprintType, connectivityFieldNames,gson)?.also {
            Logger.debug(tag, "${::parseBlueprintFields.name}: adding connectivity fields")
            fields.addAll(it)
        }
        Logger.debug(tag, "getRelevantBlueprintDetails: sound = ${blueprint.sound}")
        // Sound passes null as the name list, unlike the other getFields calls, which pass
        // explicit names.
        blueprint.sound?.getFields(blueprintType,null,gson)?.also {
            Logger.debug(tag, "${::parseBlueprintFields.name}: adding sound fields")
            fields.addAll(it)
        }
        blueprint.date_time?.getFields(blueprintType, listOf("date_time_config_disabled"),gson)?.also {
            Logger.debug(tag, "${::parseBlueprintFields.name}: adding date_time fields")
            fields.addAll(it)
        }
        Logger.debug(tag,"${::parseBlueprintFields.name}: gps_state = ${blueprint.hardware_settings?.gps_state}")
        blueprint.hardware_settings?.getField("gps_state",blueprintType, gson)?.also {
            Logger.debug(tag, "${::parseBlueprintFields.name}: adding gps_state field")
            fields.add(it)
        }
        return fields
    }

    override fun runBlueprint(additionalDetails: Map<String, Any?>?) {
        // The ApplyAll flag comes from additionalDetails; when the map or key is missing,
        // toBoolean gets null.
        val outcome = processDeviceSettings(toBoolean(additionalDetails?.get("ApplyAll")), false)
        if (outcome is Outcome.Failure) {
            Logger.debug(tag, "applyBlueprintInternal: device settings failed to apply")
            beginBlueprintRevert(outcome.errorMessage)
        } else if (outcome is Outcome.Success) {
            Logger.debug(tag, "applyBlueprintInternal: device settings applied successfully")
        }
        // Network settings are applied whether device settings succeeded or a revert was started
        // above.
        processNetwork(toBoolean(additionalDetails?.get("ApplyAll")))
        Logger.debug(tag, "applyBlueprintInternal: finished processing")
        // BLUEPRINT_APPLIED is published only while this processor is still active.
        if (isActive) {
            publishState(ProvisioningState.BLUEPRINT_APPLIED.name, false)
        }
    }

    /**
     * A state name that matches none of these branches is ignored without publishing anything.
     */
    override fun runState(state: String, isBlueprintApplied: Boolean, activity: Activity?, additionalDetails: Map<String, Any?>?) {
        when (state) {
            ProvisioningState.PUSHING_DEVICE_PROPERTIES.name -> pushDeviceProperties()
            ProvisioningState.DEVICE_SETTINGS_PROCESSED.name -> {
                val status = toBoolean(additionalDetails?.get("ApplyAll"))
                // A missing or unconvertible IsProvisioning value falls back to false.
                val isProvisioning = toBoolean(additionalDetails?.get("IsProvisioning")) ?: false
                processDeviceSettings(status, isBlueprintApplied, isProvisioning)
            }

            ProvisioningState.STATES_UPDATED.name -> saveKeyStates()
            ProvisioningState.FOREGROUND_SERVICE_STARTED.name -> startForegroundServices()
            ProvisioningState.NETWORK_PROCESSED.name -> {
                val status = toBoolean(additionalDetails?.get("ApplyAll"))
                processNetwork(status)
            }
            ProvisioningState.WIFI_SYNC.name -> {
                val status = toBoolean(additionalDetails?.get("ApplyAll"))
                processWifi(status, additionalDetails)
           }
        }
    }

    /**
     * Uploads device properties and, on success, stores the device data locally, publishes UI
     * progress events, marks policy application in progress and publishes
     * PUSHING_DEVICE_PROPERTIES with true.
     */
    private fun pushDeviceProperties() {
        Logger.debug(tag, "processDeviceProperties: called")
        MonitoringManager.uploadDeviceProperties(context, object :
            OperationCallback {
            // The counter lives in this callback object, and the retry passes the same object
            // back, so the count persists across uploads. Failures with attempt 0, 1 and 2 retry,
            // and the fourth failure sees 3 and publishes the failure, giving four uploads in all.
            private var attempt = 0
            override fun onSuccess() {
                Logger.debug(tag, "processDeviceProperties: onSuccess:: called")
                val deviceProperties = DeviceProperties(
                    context,
                    DpcUtils.getAdminComponent(context),
                    DpcBaseUtils.getAuthDetailsBundle(context),
                    null
                ).also { deviceProperties -> deviceProperties.populateDefault(false) }

                val deviceData = deviceProperties.deviceData
                // The FCM token is fetched only when the stored id is still the literal
                // default-fcm-id.
                if ("default-fcm-id" == deviceData.fcmId) {
                    Logger.debug(tag, "Fetching FCM token")
                    FirebaseUtils.fetchFcmToken(context)
                }

                // This bundle names the shared-preference file and key under which
                // writeSharedPrefObject stores deviceData.
                val args = Bundle().apply {
                    putString(
                        "sharedPreferenceName",
                        "deviceObjectPrefs"
                    )
                    putString(
                        "sharedPreferenceKeyName",
                        "deviceObject"
                    )
                }

                SharedPrefObjectUtils.writeSharedPrefObject(
                    context, args, deviceData, DeviceProperties.DeviceData2::class.java
                )
                DpcUtils.startMqttIfNeeded(context)
                EventBus.publish("Set Progress", 20)
                EventBus.publish("SetCurrentImageSlider", 3)
                EventBus.publish("SetDeviceName", CommonsUtils.getDeviceName(context))
                // The state is saved locally by its name and sent to monitoring by its value, so
                // both record policy application in progress.
                DpcUtils.saveProvisioningState(
                    context,
                    DeviceState2.POLICY_APPLICATION_IN_PROGRESS.name
                )
                MonitoringManager.updateDeviceState(
                    context,
                    DeviceState2.POLICY_APPLICATION_IN_PROGRESS.value
                )
                // PUSHING_DEVICE_PROPERTIES is published last, after the device data is stored and
                // the state is saved.
                publishState(ProvisioningState.PUSHING_DEVICE_PROPERTIES.name, true)
            }

            override fun onFailure(throwable: Throwable?) {
                Logger.debugWithThrowable(
                    tag,
                    "uploadDeviceProperties: ${::onFailure.name}",
                    throwable
                )
                // Retry the upload up to three times before terminating provisioning
                if (attempt < 3) {
                    attempt++
                    MonitoringManager.uploadDeviceProperties(context, this, null)
                } else {
                    // A null throwable leaves the error text ending in an empty string rather than
                    // "null".
                    publishFailure(
                        ProvisioningFailureDetails(
                            "uploadDeviceProperties: ${::onFailure.name}: Provision Terminated",
                            "UPLOAD_DEVICE_PROPERTIES_FAILED : ${throwable?.toString() ?: ""}",
                            context.getString(R.string.failed_to_push_device_details),
                            "Provisioning terminated",
                            true,
                            throwable
                        )
                    )
                }
            }
        }, null)
    }

    /**
     * Loads this processor's stored fields, keyed by name_of_field, and hands them to
     * DeviceSettingsProcessor. With duplicate names, associateBy keeps the last field. The return
     * inside also exits with the delegate's outcome, so the elvis branch runs only when the
     * repository gives null. That branch publishes DEVICE_SETTINGS_PROCESSED with a third argument
     * of false, then returns Success(true). An empty list still reaches the delegate as an empty
     * map.
     */
    private fun processDeviceSettings(
        applyAll: Boolean?,
        isBlueprintApplied: Boolean,
        isProvisioning: Boolean = false
    ): Outcome<Boolean> {
        // A fresh processor is made on each call and unbound in the completion callback below.
        val deviceSettingsProcessor = DeviceSettingsProcessor()
        repository.getAllFieldsForProcessor(blueprintType)?.associateBy { it.name_of_field }?.also {
            Logger.debug(tag, "processDeviceSettings: processing device settings")
            return deviceSettingsProcessor.processDeviceSettings(
                context,
                isEnabled(applyAll),
                isProvisioning,
                it,
                repository
            ) {
                // This runs when the delegate calls back, so DEVICE_SETTINGS_PROCESSED may be
                // published after processDeviceSettings has returned its outcome.
                publishState(ProvisioningState.DEVICE_SETTINGS_PROCESSED.name, isBlueprintApplied)
                deviceSettingsProcessor.unbind(context)
            }
        } ?: publishState(ProvisioningState.DEVICE_SETTINGS_PROCESSED.name, isBlueprintApplied, false)
        return Outcome.Success(true)
    }

    /**
     * Records provisioning success in analytics, schedules a location store, marks the device
     * ACTIVE both locally and in monitoring, and only then publishes STATES_UPDATED.
     */
    private fun saveKeyStates() {
        AnalyticsUtils.getInstance(context)
            .storeData("PROVISIONING", "SUCCESS", "PROVISIONING_SUCCESSFUL")
        Logger.debug(tag, "saveStates")
        LocationStore.scheduleStoreLocation()
        DpcUtils.saveProvisioningState(
            context,
            DeviceState2.ACTIVE.name
        )
        MonitoringManager.updateDeviceState(context, DeviceState2.ACTIVE.value)
        publishState(ProvisioningState.STATES_UPDATED.name)
    }

    private fun startForegroundServices() {
        // Device details are updated only when the supervisor is installed. Feature flags and
        // status reports go out in every case.
        if (DeviceProperties.isSupervisorInstalled(context)) {
            DpcUtils.updateDeviceDetails(context)
        }
        Logger.debug(
            tag,
            "startForegroundServices: Provisioning is success. Update feature flags"
        )
        FeatureFlagsManager.getInstance(context)
            .updateFeatureFlagsToCloud()
        AdditionalStatusReporter.reportAll(context)
        publishState(ProvisioningState.FOREGROUND_SERVICE_STARTED.name)
    }

    /**
     * NETWORK_PROCESSED is published once processNetworkSettings returns.
     */
    private fun processNetwork(applyAll: Boolean?) {
        Logger.debug(tag, "processNetwork : Changing network configs")
        DeviceSettingsProcessor().processNetworkSettings(
            context,
            isEnabled(applyAll),
            repository,
            gson
        )
        publishState(ProvisioningState.NETWORK_PROCESSED.name)
    }

    /**
     * There are three outcomes. A successful sync publishes WIFI_SYNC with the extras. A failure
     * outside provisioning starts a revert, or publishes WIFI_SYNC anyway when a revert is already
     * pending. A failure during provisioning publishes a FAILED event.
     */
    private fun processWifi(applyAll: Boolean?, additionalDetails: Map<String, Any?>?) {
        Logger.debug(tag, "processWifi: Syncing Wifi Configs, extras = $additionalDetails")
        val isWifiConnectSuccessful = DeviceSettingsProcessor().processWifiSync(
            context,
            isEnabled(applyAll),
            repository
        )
        Logger.debug(tag, "processWifi: Wifi Synced status: $isWifiConnectSuccessful")
        if (isWifiConnectSuccessful) {
            publishState(ProvisioningState.WIFI_SYNC.name,extras = additionalDetails)
        } else if (!(toBoolean(additionalDetails?.get("IsProvisioning")) ?: false)) {
            // Checking for a pending revert keeps a second revert from starting, and the flow
            // continues by publishing WIFI_SYNC.
            if (!BlueprintManager.getInstance(context).isRevertPending()) {
                Logger.debug(tag, "processWifi: Reverting blueprint")
                beginBlueprintRevert("Wifi Sync Failed")
            } else {
                publishState(ProvisioningState.WIFI_SYNC.name, extras = additionalDetails)
            }
        } else {
            // This failure goes straight onto EventBus under the FAILED state name as a
            // StateEvent, not through publishFailure.
            EventBus.publish(
                ProvisioningState.FAILED.name,
                StateEvent(
                    false,
                    true,
                    null,
                    ProvisioningFailureDetails(
                        "Wifi Sync Failed",
                        "Provisioning",
                        context.getString(R.string.provisioning_terminated),
                        "Device was not able to connect with wifi passed in blueprints.",
                        true
                    )
                )
            )
        }

    }

    /**
     * Holds the single shared SystemProcessor used by getOrCreate.
     */
    companion object {
        var sInstance: SystemProcessor? = null

        // Replaces the instance when there is none or it is no longer active
        fun getOrCreate(context: Context): SystemProcessor {
            // Locking on the companion makes the check and the replacement one step, so two
            // callers cannot both create an instance.
            synchronized(this) {
                if (sInstance?.isActive != true) {
                    sInstance = SystemProcessor(context)
                }
            }
            return sInstance!!
        }
    }

    /**
     * This value is the key that the repository lookups and the getField calls use to find this
     * processor's fields.
     */
    override val blueprintType: String
        get() = "SystemProcessor"
}
