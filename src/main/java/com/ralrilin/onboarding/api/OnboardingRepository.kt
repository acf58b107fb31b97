package com.ralrilin.onboarding.api

import android.content.Context
import app.logging2.Logger
import com.ralrilin.autoprovision.models.ResponseWrapper
import com.ralrilin.registration.DeviceRegResponse
import com.ralrilin.registration.DeviceRegistration
import com.ralrilin.registration.DeviceState
import com.ralrilin.registration.DirectoryRecordUploadStatus
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.selvarex_monitoring.models.DevicePropertiesResponse
import com.ralrilin.selvarex_monitoring.DeviceProperties.OnboardingDeviceData
import com.ralrilin.elrarex.models.device_template.blueprint.Blueprint
import com.ralrilin.elrarex.utils.DpcBaseUtils
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.SharedDataWrapper
import io.selvarex.commons.provisioning.ProvisioningState
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * Manages all the network requests required during the onboarding and provisioning flow.
 * Also provides helper methods for persisting and retrieving key metadata like Directory ID and managing retry logic.
 */

private const val TAG = "OnboardingAndManagementRepository"
private const val PREF_KEY = "Onb&ProvStateManagement"
private const val PREF_DIRECTORY_ID_KEY = "DirectoryID"
private const val ACTIVE_STATE_PATCH_REQUIRED = "activeStatePatchRequired"

object OnboardingRepository {

    /**
     * Registers a device with the enterprise.
     *
     * @param context Application context.
     * @param enterpriseId Enterprise ID.
     * @param deviceRegistration Device metadata to register.
     */
    fun registerDevice(context: Context, enterpriseId: String?, deviceRegistration: DeviceRegistration): Response<DeviceRegResponse>? {
        return try {
            val managementApi: ManagementApi =
                ManagementApi.createApi(context)
            managementApi.registerDevice(enterpriseId, deviceRegistration).execute()
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "registerDevice :: api failed - ${e.message}", e)
            null
        }
    }

    /**
     * Pushes device properties to the manager cloud.
     *
     * @param context Application context.
     * @param enterpriseId Enterprise ID.
     * @param token Auth token.
     * @param deviceInfo Static device data.
     * @param callback Callback to handle response.
     */
    fun pushDeviceProperties(
        context: Context,
        enterpriseId: String?,
        token: String,
        deviceInfo: OnboardingDeviceData,
        callback: Callback<DevicePropertiesResponse>
    ) {
        val call = ManagementApi.createApi(context)
                .pushDeviceProperties(enterpriseId, token, deviceInfo)

        call.enqueue(callback)
    }

    /**
     * Patches the device state to the cloud.
     *
     * @param context Application context.
     * @param deviceState New device state (e.g., ONBOARDED or ACTIVE).
     */
    @JvmStatic
    fun patchDeviceState(
        context: Context,
        deviceState: String
    ) {
        Logger.debug(TAG, "patchDeviceState: deviceState = $deviceState")
        val api = ManagementApi.createApi(context)

        val enterpriseId = DeviceUtils.getEnterpriseId(context)
        val deviceId = CommonsUtils.getDeviceId(context)
        val authHeader = CommonsUtils.getAuthorizationHeader(context)

        api.updateDevice(enterpriseId, deviceId, authHeader, DeviceState(deviceState)).enqueue(object: Callback<DevicePropertiesResponse> {
            private var attempt: Int = 0

            override fun onResponse(
                call: Call<DevicePropertiesResponse>,
                response: Response<DevicePropertiesResponse>
            ) {
                Logger.debug(TAG, "patchDeviceState: response is successful = " +
                        "${response.isSuccessful} for state = $deviceState, currentAttempt = " +
                        "${attempt} response = ${response.body()}")

                if (response.isSuccessful) {
                    prepareActiveStatePatch(context, ProvisioningState.ACTIVE.name != response.body()?.state)
                } else if (ProvisioningState.ONBOARDED.name == deviceState) {
                    if (handlePatchFailure(attempt, context, "onResponse")) {
                        attempt++
                        call.clone().enqueue(this)
                    }
                }
            }

            override fun onFailure(call: Call<DevicePropertiesResponse>, t: Throwable) {
                Logger.errorWithThrowable(TAG, "patchDeviceState: onFailure for patch for " +
                        "state = $deviceState, attempt = $attempt", t)

            }

        })
    }

    /**
     * Checks the approval status of an uploaded directory record.
     *
     * @param context Application context.
     * @param enterpriseId Enterprise ID.
     * @param callback Response callback.
     */
    fun getApprovalStatus(context: Context, enterpriseId: String?, callback: Callback<DirectoryRecordUploadStatus>) {
        val call = ManagementApi.createApi(context)
                    .getApprovalStatus(
                        enterpriseId,
                        getDirectoryId(context),
                        CommonsUtils.getAuthorizationHeader(context)
                    )

        call.enqueue(callback)
    }

    /**
     * Fetches the device configuration blueprint from the cloud.
     *
     * @param context Application context.
     * @param groupUrl Blueprint endpoint relative path.
     * @param token Auth token.
     * @return Blueprint or null on failure.
     */
    fun fetchBlueprint(context: Context, groupUrl: String, token: String): ResponseWrapper<Blueprint>? {
        return try {
            val response = ManagementApi.createApi(context).fetchBlueprint(groupUrl, token).execute()
            if(response.isSuccessful) {
                response.body()
            } else {
                Logger.error(TAG, "fetchBlueprint :: api encountered error - " +
                        "${response.message()} : ${response.code()}")
                null
            }

        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "fetchBlueprint :: api failed - ${e.message}", e)
            null
        }
    }

    private fun handlePatchFailure(attempt: Int, context: Context, source: String): Boolean {
        return when {
            attempt < 3 -> {
                Logger.debug(TAG, "handlePatchDeviceStateFailure: $source: retrying")
                true
            }
            else -> {
                Logger.debug(TAG, "handlePatchDeviceStateFailure: $source: giving up")
                DpcBaseUtils.showToast("Failed to update device state", context)
                false
            }
        }
    }

    /**
     * Retrieves the saved Directory ID from shared preferences.
     *
     * @param context Application context.
     * @return The directory ID or null if unavailable.
     */
    @JvmStatic
    fun getDirectoryId(context: Context): String? {
        val preferences = PrefsHelper.getPreferences(context, PREF_KEY, Context.MODE_PRIVATE)
        return preferences.getString(PREF_DIRECTORY_ID_KEY)
    }

    fun prepareActiveStatePatch(context: Context, pending: Boolean): SharedDataWrapper.Editor {
        val preferences = PrefsHelper.getPreferences(context, PREF_KEY, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(ACTIVE_STATE_PATCH_REQUIRED, pending)
        return editor
    }

    /**
     * Saves the Directory ID into shared preferences.
     *
     * @param context Application context.
     * @param id Directory ID to save.
     */
    fun saveDirectoryId(context: Context, id: String?) {
        val preferences = PrefsHelper.getPreferences(context, PREF_KEY, Context.MODE_PRIVATE)
        preferences.edit().putString(PREF_DIRECTORY_ID_KEY, id)
    }
}
