/*
 * Applies APN changes requested through stored DPC parameters, using one of three routes: Samsung
 * Knox's APN policy, a bound supervisor service, or the device policy manager's override APNs on
 * Android P and later. processApn reads the pending parameters and dispatches to add, set-default,
 * set-default-by-name or remove. It then records the outcome and a retry counter in the
 * APN_SHARED_PREF preferences, and resolveApn reads those values to decide whether to run
 * processApn again. configureApn is the shared entry for the Knox and supervisor routes and
 * returns an int where -1 means failure. The supervisor route is asynchronous, so a ResultFuture
 * hands the callback's result back to the blocked caller.
 */
package com.ralrilin.elrarex.utils.apn

import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.annotation.RequiresApi
import app.logging2.Logger
import com.samsung.android.knox.EnterpriseDeviceManager
import com.elrarex.knox.KnoxUtils
import com.ralrilin.eventinjector.EventInjector
import com.ralrilin.elrarex.constants.PolicyConstants
import com.ralrilin.elrarex.dpcparams.DpcParam
import com.ralrilin.elrarex.dpcparams.DpcParams
import com.ralrilin.elrarex.manager.SupervisorManager
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.parseIntOrDefault
import com.ralrilin.elrarex.utils.toInetAddressOrNull
import com.ralrilin.elrarex.utils.toUriOrNull
import io.selvarex.commons.PrefsHelper
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "ApnUtil"

class ApnUtil {

    /**
     * Operations are compared by name both here and in KnoxApnUtil, and sent by name to the
     * supervisor, so a renamed constant changes the string the other side receives.
     */
    internal enum class ApnOperation {
        ADD, DELETE, UPDATE, DEFAULT
    }

    /**
     * One-shot hand-off of an int from the supervisor callback to the thread waiting in
     * configureApn. The ready flag, not the signal alone, decides when waiting ends, so a complete
     * call that happens before awaitResult is not lost and a spurious wakeup loops back to await.
     */
    internal class ResultFuture {
        private val lock: ReentrantLock = ReentrantLock()
        private var ready = false
        private val condition: Condition
        /**
         * Stays -1 until complete is called; -1 is the failure code used throughout these classes.
         */
        private var result = -1

        /**
         * Blocks with no timeout until complete has been called, then returns the stored value;
         * any later call returns at once with the same value.
         */
        fun awaitResult(): Int {
            lock.lock()
            try {
                while (!ready) {
                    condition.await()
                }
            } finally {
                lock.unlock()
            }
            return result
        }

        fun complete(value: Int) {
            lock.lock()
            try {
                result = value
                ready = true
                // signal wakes a single waiter, which matches the one caller that awaits each
                // future.
                condition.signal()
            } finally {
                lock.unlock()
            }
        }

        init {
            condition = lock.newCondition()
        }
    }

    companion object {

        /**
         * Tries each route in turn. Knox is used when the brand or manufacturer is Samsung and
         * Knox is both supported and activated; otherwise the supervisor is used when it has the
         * permissions it needs; otherwise the result is -1. apnId is empty for ADD, and
         * apnConfigJsonString is empty for DELETE and DEFAULT.
         */
        private fun configureApn(context: Context, apnId: String, apnConfigJsonString: String, apnOperationType: String) : Int {
            val future = ResultFuture()
            if((PolicyConstants.Manufacturer.SAMSUNG.name.equals(Build.BRAND, ignoreCase = true)
                        || PolicyConstants.Manufacturer.SAMSUNG.name.equals(Build.MANUFACTURER, ignoreCase = true)
                        ) && KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(context)
            ) {
                Logger.debug(TAG, "configureApn: adding apn via knox")
                val apn = EnterpriseDeviceManager.getInstance(context).apnSettingsPolicy
                // Reads the existing list only to log the first entry's MNC and MCC; any exception
                // here is logged and does not stop the Knox call below.
                try {
                    if (apn.apnList != null && apn.apnList.size > 0) {
                        Logger.debug(
                            TAG,
                            "Existing/Required APNs Config [0]: MNC: " + apn.apnList[0].mnc + " + MCC: " + apn.apnList[0].mcc
                        )
                    }
                } catch (e: Exception) {
                    Logger.error(TAG, "configureApn: Exception Caught: $e")
                }
                val apnSettingsPolicy = EnterpriseDeviceManager.getInstance(context).apnSettingsPolicy
                return KnoxApnUtil(apnSettingsPolicy).configureApn(apnId, apnConfigJsonString, apnOperationType)
            }
            if (!SupervisorManager.lacksRequiredPermissions(context)) {
                Logger.debug(TAG, "configureApn: adding apn via supervisor")
                // The callback completes the future once the supervisor is bound, and awaitResult
                // blocks this thread until then, so callers see this method as synchronous.
                SupervisorManager.getInstance(context).requestRemoteService(SupervisorApnCallback(future, apnId, apnConfigJsonString, apnOperationType))
                return future.awaitResult()
            }
            Logger.debug(TAG, "configureApn: unable to add apn, knox and supervisor not available")
            return -1
        }

        @RequiresApi(Build.VERSION_CODES.P)
        private fun configureOverrideApn(context: Context, apnConfigJsonString: String, apnOperationType: String): Int {
            val devicePolicyManager =
                DpcUtils.getDevicePolicyManager(context) ?: throw NullPointerException("null cannot be cast to non-null type android.app.admin.DevicePolicyManager")
            val overrideApns : List<android.telephony.data.ApnSetting>
            val componentName = DpcUtils.getAdminComponent(context)
            var result = -1
            var overrideApnSetting: android.telephony.data.ApnSetting?

            if (apnOperationType == ApnOperation.ADD.name){
                Logger.info(TAG, "configureOverrideApn: Using addOverrideApn to add and set Default APN")
                // Override APNs are switched on before adding; if the add fails they are switched
                // off again below, so overrides are not left on with none configured.
                if (!devicePolicyManager.isOverrideApnEnabled(componentName)) {
                    devicePolicyManager.setOverrideApnsEnabled(componentName, true)
                }

                //Removing all the previous override Apns
                overrideApns = devicePolicyManager.getOverrideApns(componentName)
                // Every existing override APN is removed first, so after a successful ADD only the
                // new one is left.
                for (overrideApn in overrideApns) {
                    devicePolicyManager.removeOverrideApn(componentName, overrideApn.id)
                }

                try {
                    if (!TextUtils.isEmpty(apnConfigJsonString)) {
                        overrideApnSetting = parseApnSetting(apnConfigJsonString)
                        result = if (overrideApnSetting != null) {
                            // addOverrideApn returns the inserted APN's id, or -1 when insertion
                            // fails, so result keeps the -1 failure convention.
                            devicePolicyManager.addOverrideApn(componentName, overrideApnSetting)
                        } else {
                            Logger.debug(TAG, "configureOverrideApn: apnSetting is null")
                            -1
                        }
                    } else {
                        Logger.debug(TAG, "configureOverrideApn: apnConfigJsonString is null or empty")
                    }
                } catch (e: Exception) {
                    // A thrown exception leaves result at -1, which triggers the disable step
                    // below.
                    Logger.error(TAG, "configureOverrideApn: unable to add the override apn: $e")
                }

                // if adding the override APN failed, disable override APNs again
                if (result == -1) {
                    devicePolicyManager.setOverrideApnsEnabled(componentName, false)
                }

                Logger.info(TAG, "configureOverrideApn: ${devicePolicyManager.getOverrideApns(componentName)} result: $result")
            } else if (apnOperationType == ApnOperation.DELETE.name) {
                // With overrides off there is nothing to remove, and this counts as a failure.
                if (!devicePolicyManager.isOverrideApnEnabled(componentName)) {
                    return -1
                } else {
                    Logger.info(TAG, "configureOverrideApn : Existing Override APN/s: ${devicePolicyManager.getOverrideApns(componentName)}")
                    overrideApns = devicePolicyManager.getOverrideApns(componentName)
                    for (overrideApn in overrideApns) {
                        devicePolicyManager.removeOverrideApn(componentName, overrideApn.id)
                    }
                    // Success is judged by reading the list again; if any override APN is still
                    // there, result stays -1 and overrides stay on.
                    if (devicePolicyManager.getOverrideApns(componentName).size == 0) {
                        devicePolicyManager.setOverrideApnsEnabled(componentName, false)
                        result = 1
                    }
                }
            }
            return result
        }

        /**
         * Scans the Knox APN list for the first entry whose name equals apnName exactly, case
         * included, and returns its id as a string. Returns null when the list is null, empty or
         * has no match.
         */
        private fun getApnIdWithName(context: Context, apnName: String) : String? {
            val devicePolicyManager = EnterpriseDeviceManager.getInstance(context).apnSettingsPolicy
            if (devicePolicyManager.apnList != null && devicePolicyManager.apnList.size > 0) {
                for (apnSettings in devicePolicyManager.apnList) {
                    val apn = apnSettings.name
                    if (apn.contentEquals(apnName)) {
                        Logger.debug(TAG, "getApnIdWithName: " + "APN Found, Trying to delete the APN!")
                        return apnSettings.id.toString()
                    }
                }
            } else {
                Logger.error(TAG, "getApnIdWithName: No APNs Found!")
            }
            return null
        }

        /** Fetching the new APN's configuration and adding it to Android's APN list  */
        @JvmStatic
        fun addNewApn(context: Context, apnConfigJsonString: String) : Int {
            Logger.debug(TAG, "addNewApn: apn config = $apnConfigJsonString")
            // The id is empty because ADD takes its settings from the JSON; on the Knox route the
            // returned value is the new APN's id.
            return configureApn(context, "", apnConfigJsonString, ApnOperation.ADD.name)
        }

        @JvmStatic
        fun deleteApnById(context: Context, apnID: String): Int {
            return configureApn(context, apnID, "", ApnOperation.DELETE.name)
        }

        /**
         * Builds a platform ApnSetting from the JSON keys, and missing keys read as empty strings
         * through optString. MCC and MNC are joined into the operator numeric, e.g. mcc 310 and
         * mnc 260 give 310260. Any exception while building is logged and null is returned.
         */
        fun parseApnSetting(apnConfigJsonString: String): android.telephony.data.ApnSetting? {
            var apnSetting: android.telephony.data.ApnSetting? = null
            try {
                val jsonObject = JSONObject(apnConfigJsonString)
                val builder = android.telephony.data.ApnSetting.Builder()
                builder.setOperatorNumeric(jsonObject.optString("mcc") + jsonObject.optString("mnc"))
                builder.setEntryName(jsonObject.optString("name"))
                builder.setApnName(jsonObject.optString("apn"))

                // up to Android P the proxy is passed as an InetAddress
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    builder.setProxyAddress(jsonObject.optString("proxy").toInetAddressOrNull())
                } else {
                    builder.setProxyAddress(jsonObject.optString("proxy"))
                }
                builder.setProxyPort(jsonObject.optString("port").parseIntOrDefault())
                builder.setMmsc(jsonObject.optString("mmsc").toUriOrNull())

                //set mms proxy
                // up to Android P the proxy is passed as an InetAddress
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    builder.setMmsProxyAddress(jsonObject.optString("mmsproxy").toInetAddressOrNull())
                } else {
                    builder.setMmsProxyAddress(jsonObject.optString("mmsproxy"))
                }
                builder.setMmsProxyPort(jsonObject.optString("mmsport").parseIntOrDefault())
                builder.setUser(jsonObject.optString("user"))
                builder.setPassword(jsonObject.optString("password"))
                builder.setAuthType(jsonObject.optString("authtype").parseIntOrDefault())
                // type, protocol, roaming_protocol and mvno_type are read as integers here, while
                // the Knox parser keeps them as strings.
                builder.setApnTypeBitmask(jsonObject.optString("type").parseIntOrDefault())
                builder.setProtocol(jsonObject.optString("protocol").parseIntOrDefault())
                builder.setRoamingProtocol(jsonObject.optString("roaming_protocol").parseIntOrDefault())
                builder.setMvnoType(jsonObject.optString("mvno_type").parseIntOrDefault())
                // Carrier-enabled is set to true whatever the JSON holds.
                builder.setCarrierEnabled(true)
                apnSetting = builder.build()
            } catch (e: Exception) {
                Logger.error(TAG, "getApnSetting: Exception: $e")
            }
            return apnSetting
        }

        @RequiresApi(Build.VERSION_CODES.P)
        fun addOverrideApn(context: Context, apnConfigJsonString: String): Int {
            return configureOverrideApn(context, apnConfigJsonString, ApnOperation.ADD.name)
        }

        @RequiresApi(Build.VERSION_CODES.P)
        fun removeApn(context: Context, apnConfigJsonString: String): Int {
            return configureOverrideApn(context, apnConfigJsonString, ApnOperation.DELETE.name)
        }

        /** Resolving all pending types of configurations related to the APN  */
        fun processApn(context: Context) {
            // Only the first parameter present is handled, in this order: ADD_NEW_APN,
            // ADD_NEW_APN_AND_SET_DEFAULT, SET_DEFAULT_APN_WITH_NAME, REMOVE_APN. result starts at
            // -1, so a run with none of them present is counted below as a failed attempt.
            val allParams = DpcParams.getAllParams(context)
            var result: Int? = -1

            //If a new APN was added, then run the respective case
            if (allParams.has(DpcParam.ADD_NEW_APN.toString())) {
                Logger.debug(TAG, "processApn: SET_APN -> Function Started")
                val apnConfigString = DpcParams.getParam(context, DpcParam.ADD_NEW_APN)
                // If the stored value is null, result becomes null, which the bookkeeping below
                // treats as done rather than failed.
                result = apnConfigString?.let {
                    addNewApn(
                        context,
                        it
                    )
                }
            } else if (allParams.has(DpcParam.ADD_NEW_APN_AND_SET_DEFAULT.toString())) {
                //Set Certain APN as Default
                Logger.debug(TAG, "processApn: SET_DEFAULT_APN -> Function Started")
                val apnConfigString = DpcParams.getParam(context, DpcParam.ADD_NEW_APN_AND_SET_DEFAULT)
                if (apnConfigString != null) {
                    try {
                        Logger.debug( TAG, "processApn: SET_DEFAULT_APN: APN Json: $apnConfigString")
                        // This test only checks that Knox is supported, while configureApn also
                        // requires it to be activated. When Knox is supported but not activated
                        // and the supervisor lacks permissions, addNewApn returns -1 and result
                        // stays -1.
                        if (KnoxUtils.isKnoxSupported() || !SupervisorManager.lacksRequiredPermissions(context)) {
                            // add the APN via knox or supervisor and set it as default
                            val newApnId = addNewApn(context, apnConfigString)
                            // The value returned by addNewApn is used as the id of the APN to make
                            // preferred; on the Knox route that is the id from createApnSettings.
                            result = if (newApnId != -1) {
                                setDefaultApnById(context, newApnId.toString())
                            } else {
                                -1
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // The override route both adds the APN and makes it the only override,
                            // so no separate set-default step follows.
                            result = addOverrideApn(context, apnConfigString)
                        } else {
                            Logger.debug(TAG, "processApn: SET_DEFAULT_APN: Can't set APN for the said device")
                        }
                    } catch (e: JSONException) {
                        Logger.error(TAG, "processApn: SET_DEFAULT_APN: Invalid Json: $e")
                    }
                }
            } else if (allParams.has(DpcParam.SET_DEFAULT_APN_WITH_NAME.toString())) {
                //Set Certain APN as Default
                Logger.debug( TAG, "processApn: SET_DEFAULT_APN_WITH_NAME -> Function Started")
                val apnName = DpcParams.getParam(context, DpcParam.SET_DEFAULT_APN_WITH_NAME)
                // An empty or missing name leaves result at -1, which counts as a failed attempt.
                if (!TextUtils.isEmpty(apnName)) {
                    Logger.debug(TAG, "processApn: SET_DEFAULT_APN_WITH_NAME: APN Name: $apnName")
                    val newApnId = apnName?.let { getApnIdWithName(context, it) }
                    // A name with no match in the Knox list gives -1.
                    result = newApnId?.let { setDefaultApnById(context, it) } ?: -1
                }
            } else if (allParams.has(DpcParam.REMOVE_APN.toString())) {
                Logger.debug(TAG, "processApn: REMOVE_APN -> Function Started")
                // && binds tighter than ||, so this reads as (Knox supported and activated) or
                // supervisor available.
                if (KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(context) || !SupervisorManager.lacksRequiredPermissions(context)) {
                    //Removing apn via knox or supervisor
                    val apnName = DpcParams.getParam(context, DpcParam.REMOVE_APN)
                    val newApnId: String? = apnName?.let { getApnIdWithName(context, it) }
                    if (newApnId != null) {
                        result = deleteApnById(context, newApnId)
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // removing the override apn via the device policy manager
                    val apnConfigString = DpcParams.getParam(context, DpcParam.REMOVE_APN)
                    // On this route the same parameter is passed as the config string, and the
                    // DELETE branch removes all override APNs without reading it; a null parameter
                    // makes result null.
                    result = apnConfigString?.let { removeApn(context, it) }
                } else {
                    Logger.debug(TAG, "processApn: REMOVE_APN: Can't remove APN from the said device")
                }
            }

            // Verifying if this apn change can be marked as successful
            val sharedPref = PrefsHelper.getPreferences(context, "APN_SHARED_PREF", Context.MODE_PRIVATE)
            // A null result or any value other than -1 counts as success. Success removes
            // TOTAL_APN_RETRIES and stores the result under PROCESS_APN. Failure adds one to the
            // counter and stores -1, while fewer than 5 attempts have been counted.
            if (result == null || result != -1) {
                Logger.debug(TAG, "processApn: APN Added Successfully, No need to retry.")
                sharedPref.edit().remove("TOTAL_APN_RETRIES")
                // A null result is not stored, so PROCESS_APN keeps its earlier value.
                if (result != null) {
                    sharedPref.edit().putInt("PROCESS_APN", result)
                }
            } else {
                val previousCounter = sharedPref.getInt("TOTAL_APN_RETRIES")
                // Example: counts 0 through 4 are raised to 1 through 5; at 5 this branch is
                // skipped and resolveApn no longer calls processApn.
                if (previousCounter < 5) {
                    Logger.debug(TAG, "processApn: couldn't process APN, will retry later.")
                    sharedPref.edit().putInt("TOTAL_APN_RETRIES", sharedPref.getInt("TOTAL_APN_RETRIES") + 1)
                    sharedPref.edit().putInt("PROCESS_APN", result)
                } else {
                    Logger.debug(TAG, "processApn: couldn't process APN, Stopped retrying")
                }
            }
        }

        @JvmStatic
        fun resolveApn(context: Context, triggerPoint: String) {
            Logger.debug(TAG, "resolveApn: What triggered this function?: $triggerPoint")
            val sharedPref = PrefsHelper.getPreferences(context, "APN_SHARED_PREF", Context.MODE_PRIVATE)
            // An absent PROCESS_APN reads as -1, so the first call goes ahead; once any other
            // value has been stored, later calls do nothing.
            val previousFlagValue = sharedPref.getIntOrDefault("PROCESS_APN", -1)
            if (previousFlagValue == -1) {
                val previousCounter = sharedPref.getInt("TOTAL_APN_RETRIES")
                // Same limit of 5 attempts as in processApn.
                if (previousCounter < 5) {
                    processApn(context)
                }
            }
        }

        @JvmStatic
        fun setDefaultApnById(context: Context, apnID: String): Int {
            // DEFAULT makes the APN with this id the preferred one, so no JSON is passed.
            return configureApn(context, apnID, "", ApnOperation.DEFAULT.name)
        }

        @JvmStatic
        fun updateApn(context: Context, apnID: String, apnConfigJsonString: String): Int {
            Logger.debug(TAG, "updateApn apnID = $apnID, apnConfigJsonString = $apnConfigJsonString")
            // UPDATE uses both the id and the JSON; on the Knox route the parsed settings get this
            // id before the update.
            return configureApn(context, apnID, apnConfigJsonString, ApnOperation.UPDATE.name)
        }

        /**
         * Runs once the supervisor connection is made. It forwards the operation to the
         * supervisor's configureApn and completes the future with the returned code, or with -1
         * when no EventInjector is supplied. Either way, the thread waiting in configureApn gets a
         * value whenever this callback runs.
         */
        private class SupervisorApnCallback(private val future: ResultFuture, private val apnId: String, private val apnConfigJsonString: String, private val apnOperationType: String) :
            SupervisorManager.SupervisorCallback {
            override fun onSupervisorBound(eventInjector: EventInjector?) {
                if(eventInjector != null) {
                    val resultCode = eventInjector.configureApn(apnId, apnConfigJsonString, apnOperationType)
                    future.complete(resultCode)
                } else {
                    Logger.debug(TAG, "configureApn: $apnOperationType: Failed to communicate to Supervisor")
                    future.complete(-1)
                }
            }
        }
    }
}
