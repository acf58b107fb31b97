/*
 * Carries out APN operations through the Knox ApnSettingsPolicy for ApnUtil. configureApn picks
 * the operation by its ApnUtil.ApnOperation name. For ADD and UPDATE it first parses the JSON into
 * Knox ApnSettings. UPDATE, DELETE and DEFAULT turn the policy's boolean results into 1 for
 * success and -1 for failure, while ADD returns the id from createApnSettings narrowed to Int.
 */
package com.ralrilin.elrarex.utils.apn

import android.os.Build
import android.text.TextUtils
import app.logging2.Logger
import com.samsung.android.knox.net.apn.ApnSettings
import com.samsung.android.knox.net.apn.ApnSettingsPolicy
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "KnoxApnUtil"

internal class KnoxApnUtil(private val apnSettingsPolicy: ApnSettingsPolicy) {
    private fun createApnSettings(apnSettings: ApnSettings): Int {
        // The policy's long result is narrowed to Int; ApnUtil uses this value as the new APN's id
        // in its set-default step.
        return apnSettingsPolicy.createApnSettings(apnSettings).toInt()
    }

    private fun deleteApnById(apnId: Int): Int {
        return if (apnSettingsPolicy.deleteApn(apnId)) 1 else -1
    }

    private fun setPreferredApn(apnId: Int): Int {
        return if (apnSettingsPolicy.setPreferredApn(apnId)) 1 else -1
    }

    private fun updateApnSettings(apnSettings: ApnSettings): Int {
        return if (apnSettingsPolicy.updateApnSettings(apnSettings)) 1 else -1
    }

    /** Configuring the APN as mentioned in the configuration parameter  */
    fun configureApn(apnID: String, apnConfigJsonString: String, apnOperationType: String): Int {
        // result defaults to -1, which is what an unknown operation type returns. apnID must be
        // numeric for UPDATE, DELETE and DEFAULT; otherwise, including for an empty id, toLong and
        // toInt throw NumberFormatException, which is not caught here.
        Logger.debug(TAG, "configureApn: apn operation type = $apnOperationType")
        var result = -1
        if (apnOperationType == ApnUtil.ApnOperation.ADD.name) {
            val apnSettings = parseApnSettings(apnConfigJsonString)
            result = if (apnSettings != null) {
                // Creating the new APN with given configuration
                createApnSettings(apnSettings)
            } else {
                // Unparseable JSON returns -1 without calling the policy.
                return -1
            }
        } else if (apnOperationType == ApnUtil.ApnOperation.UPDATE.name) {
            // Updating the APN with given configuration
            val apnSettings = parseApnSettings(apnConfigJsonString)
            return if (apnSettings != null) {
                // The parser never sets an id, so the APN to update is chosen only by apnID.
                apnSettings.id = apnID.toLong()
                updateApnSettings(apnSettings)
            } else {
                -1
            }
        } else if (apnOperationType == ApnUtil.ApnOperation.DELETE.name) {
            //Deleting the APN with given ID
            result = deleteApnById(apnID.toInt())
        } else if (apnOperationType == ApnUtil.ApnOperation.DEFAULT.name) {
            // Setting the APN as preferred APN (Default APN) with given ID
            result = setPreferredApn(apnID.toInt())
        } else {
            Logger.debug(TAG, "configureApn: Invalid Operation type")
        }
        return result
    }

    companion object {
        /**
         * Extract the Knox ApnSettings param from the json String
         */
        internal fun parseApnSettings(apnConfigJsonString: String): ApnSettings? {
            // Creating a new APN Object with the given configuration
            val apnSettings = ApnSettings()
            // Missing keys become empty strings through optString. Only port and authtype are
            // turned into Int; proxy, mmsport, protocol, roaming_protocol and type stay strings.
            // Any exception returns null instead of partly filled settings.
            try {
                val jsonObject = JSONObject(apnConfigJsonString)
                apnSettings.name = jsonObject.optString("name")
                apnSettings.apn = jsonObject.optString("apn")
                apnSettings.proxy = jsonObject.optString("proxy")
                // An empty port becomes -1. A non-numeric port throws, which stops parsing there,
                // and null is returned.
                apnSettings.port = (if (TextUtils.isEmpty(jsonObject.optString("port"))) "-1" else jsonObject.optString("port")).toInt()
                apnSettings.mmsProxy = jsonObject.optString("mmsproxy")
                apnSettings.mmsPort = jsonObject.optString("mmsport")
                apnSettings.user = jsonObject.optString("user")
                apnSettings.server = jsonObject.optString("server")
                apnSettings.password = jsonObject.optString("password")
                apnSettings.mmsc = jsonObject.optString("mmsc")
                // An empty authtype becomes -1; a non-numeric one throws, and null is returned.
                apnSettings.authType = if (!TextUtils.isEmpty(jsonObject.optString("authtype"))) jsonObject.optString("authtype").toInt() else -1

                apnSettings.protocol = jsonObject.optString("protocol")
                apnSettings.roamingProtocol = jsonObject.optString("roaming_protocol")
                apnSettings.type = jsonObject.optString("type")
                apnSettings.mcc = jsonObject.optString("mcc")
                apnSettings.mnc = jsonObject.optString("mnc")

                // The MVNO fields are set only on Android Q and later; on older releases these two
                // fields are not touched.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    apnSettings.mvno_type = jsonObject.optString("mvno_type")
                    apnSettings.mvno_value = jsonObject.optString("mvno_match_data")
                }
            } catch (e: JSONException) {
                Logger.errorWithThrowable(TAG, "getApnSettingsFromJson: ", e)
                return null
            } catch (e: Exception) {
                Logger.errorWithThrowable(TAG, "getApnSettingsFromJson: ", e)
                return null
            }
            return apnSettings
        }
    }
}
