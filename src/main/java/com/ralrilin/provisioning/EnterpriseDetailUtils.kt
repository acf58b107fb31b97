/*
 * Builds a provisioning config from a remote lookup and gathers device identifiers.
 * fetchFromRemoteOnboarding calls applyOnboardingSettings, which gets EnterpriseDetails from
 * fetchEnterpriseDetails, stores the onboarding flag and blueprint id through ProvisionFlow, and
 * copies the details into the config's admin extras. Only a config with fetched details is saved.
 * collectDeviceIdentifiers runs apart from this flow.
 */
package com.ralrilin.provisioning

import android.content.Context
import android.os.Build
import app.analytics.core.networkCallExecutionFailure
import app.sync.logFailure
import app.sync.logFailureThrowable
import app.logging2.Logger
import com.ralrilin.autoprovision.models.EnterpriseDetails
import com.ralrilin.api.services.ProvisioningApiFactory
import com.ralrilin.registration.UniqueIdentifier
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.elrarex.models.provisioning_models.AdminExtrasBundle
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningConfig
import com.ralrilin.elrarex.utils.DpcUtils
import io.selvarex.commons.DeviceIdUtils

/*
 * Functions to be used for onboarding, including
 * 1. Loading EnterpriseDetails from API call
 * 2. collecting IDs necessary for identifying the device
 * 3. Applying admin extras
 */
object EnterpriseDetailUtils {

/**
 * Returns null if no details were fetched, and then writes nothing to ProvisionFlow; otherwise
 * returns the same config object it was given, now filled in.
 */
private fun applyOnboardingSettings(context: Context, config: ProvisioningConfig): ProvisioningConfig? {
    val details: EnterpriseDetails? = fetchEnterpriseDetails(context)

    return if (details == null) {
        null
    } else {
        // Any non-empty blueprintId turns onboarding on, even when isOnboardingEnabled is false.
        val onboardingEnabled = details.isOnboardingEnabled || !details.blueprintId.isNullOrEmpty()

        ProvisionFlow.setOnboardingAndManagementEnabled(context, onboardingEnabled)
        ProvisionFlow.setBlueprintId(context, details.blueprintId)

        applyAdminExtras(details, config)

        config
    }
}

/**
 * Saves and returns the config only on success; on failure nothing is saved.
 */
fun fetchFromRemoteOnboarding(context: Context): ProvisioningConfig? {
    val config = applyOnboardingSettings(context, ProvisioningConfig())
    return if (config == null) {
        Logger.debug("EnterpriseDetailUtils", "fetchFromRemoteOnboarding: failed to fetch from endpoint")
        null
    } else {
        Logger.debug("EnterpriseDetailUtils", "fetchFromRemoteOnboarding: Provisioning Method: Payload Fetched from remote not null: IMEI")
        ProvisioningConfigUtils.saveConfig(context, config)
        config
    }
}

/**
 * Replaces any existing admin extras bundle; the bundle keeps the raw isOnboardingEnabled flag,
 * not the combined value stored through ProvisionFlow.
 */
private fun applyAdminExtras(details: EnterpriseDetails, config: ProvisioningConfig): ProvisioningConfig {
    return config.apply {
        adminExtrasBundle = AdminExtrasBundle().apply {
            environment = details.endpointUrl
            enterpriseId = details.enterpriseId
            isOnboardingEnabled = details.isOnboardingEnabled
            blueprintUrl = details.blueprintId
            provisionWith = details.provisionWith
            templateUrl = details.deviceTemplateId
            // Called after every field is assigned.
            remapBundleForOnboarding()
        }
    }
}

/**
 * Adds identifiers in a fixed order: cellular 1, cellular 2, serial, Wi-Fi MAC, Ethernet MAC,
 * skipping nulls; the list can be empty.
 */
fun collectDeviceIdentifiers(context: Context): List<UniqueIdentifier> {
    val ids = mutableListOf<UniqueIdentifier>()

    val deviceId = DeviceIdUtils.collectDeviceId(context)

    if (deviceId != null) {
        deviceId.cellularId1?.let {
            ids.add(
                UniqueIdentifier(identifier = it, type = if (it.length == 14) {
                    3
                } else {
                    0
                })
            )
        }

        deviceId.cellularId2?.let {
            ids.add(
                UniqueIdentifier(identifier = it, type = if (it.length == 14) {
                    3
                } else {
                    1
                })
            )
        }

        deviceId.serialNumber?.let {
            ids.add(
                UniqueIdentifier(identifier = it, type = 2)
            )
        }
    }


    // MAC addresses are collected only while device admin is active.
    if (DpcUtils.isDeviceAdminActive(context)) {
        // From API 24 the Wi-Fi MAC comes from DevicePolicyManager using the admin component;
        // older versions read the wlan0 interface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DpcUtils.getDevicePolicyManager(context)
                    .getWifiMacAddress(DpcUtils.getAdminComponent(context))
                    ?.let { ids.add(UniqueIdentifier(identifier = it, type = 4)) }
        } else {
            DeviceUtils.getNetworkMacAddress("wlan0")
                    ?.let { ids.add(UniqueIdentifier(identifier = it, type = 4)) }
        }

        // The Ethernet MAC is tried on every SDK level.
        DeviceUtils.getNetworkMacAddress("eth0")
                ?.let { ids.add(UniqueIdentifier(identifier = it, type = 5)) }
    }

    return ids
}

/**
 * execute() is blocking, so this call blocks the caller for up to two network requests. The
 * onboarding API is tried first, then the services API.
 */
fun fetchEnterpriseDetails(context: Context): EnterpriseDetails? {
    try {
        val body = ElsUtils.createRequest(context, null).asMap()

        val response = ProvisioningApiFactory.createOnboardingApi().getEnterpriseDetails(body).execute()
        // A successful response with an empty or missing results list still falls through to the
        // next endpoint.
        if (response.isSuccessful && !response.body()?.results.isNullOrEmpty()) {
            // Only the first result is used.
            return response.body()?.results?.get(0)
        }
        // Fall back to the legacy endpoint
        val legacyResponse = ProvisioningApiFactory.createServicesApi().getEnterpriseDetails(body).execute()
        // Reached only if the first endpoint gave no usable result.
        if (legacyResponse.isSuccessful && !legacyResponse.body()?.results.isNullOrEmpty()) {
            return legacyResponse.body()?.results?.get(0)
        }

        // Runs only when both endpoints fail; the logged code and message come from the first
        // response.
        logFailure(
            msg = "locateEndpoint : api call to fetchEnterpriseDetails failed with " +
                    "- code ${response.code()} - message ${response.message()}",
            builder = networkCallExecutionFailure(
                tag = "EnterpriseDetailUtils",
                feature = "Onboarding",
                detail = "Provisioning payload"
            )
        )
    } catch (e: Exception) {
        // An exception from building the request or from either call ends up here.
        logFailureThrowable(
            msg = "locateEndpoint : api call to fetchEnterpriseDetails failed with ${e.message}",
            e = e,
            builder = networkCallExecutionFailure(
                tag = "EnterpriseDetailUtils",
                feature = "Onboarding",
                detail = "Provisioning payload"
            )
        )
    }
    // Both failure paths end in null.
    return null
}
}
