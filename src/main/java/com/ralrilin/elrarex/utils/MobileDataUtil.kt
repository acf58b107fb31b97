/*
 * Tracks the phone number and ICCID of each SIM slot in a private preferences file, and switches
 * mobile data and data roaming through whichever device channel is available. isSimInfoChanged
 * reads the active subscriptions, or TelephonyManager on releases before 5.1, and passes each
 * value to saveSimNumberIfChanged, which compares it with the stored value and writes it when they
 * differ. onSimStateChanged turns a reported change into a device-details update. enableMobileData
 * and enableDataRoaming try Knox first, then fall back to Bluebird (roaming only), a supervisor
 * service obtained from SupervisorManager, the device policy manager, or reflection. Results come
 * back through callbacks; on the supervisor paths these run whenever SupervisorManager invokes
 * onSupervisorBound.
 */
package com.ralrilin.elrarex.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.RemoteException
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.logging2.Logger
import com.elrarex.knox.KnoxUtils
import com.ralrilin.elrarex.manager.SupervisorManager
import com.ralrilin.elrarex.utils.apn.ApnUtil
import com.ralrilin.eventinjector.EventInjector
import io.selvarex.commons.NetworkUtils
import io.selvarex.commons.PrefsHelper

object MobileDataUtil : NetworkUtils() {
    private const val TAG = "MobileDataUtil"
    /**
     * Name of the preferences file shared by saveSimNumberIfChanged and isSimInfoChanged. The four
     * keys below are stored in it, giving each of slot 1 and slot 2 a phone-number key and an
     * ICCID key.
     */
    private const val SIM_PREF = "SIM_PREFS"
    private const val Sim1_PHONE_NUMBER = "PHONE_NUMBER_1"
    private const val Sim1_ICCID = "ICCID_1"
    private const val Sim2_PHONE_NUMBER = "PHONE_NUMBER_2"
    private const val Sim2_ICCID = "ICCID_2"

    @JvmStatic
    fun initLogger(context: Context) {
        // Forwards the context and the literal "MobileDataUtil" to ApnUtil.resolveApn and sets up
        // no state in this object.
        ApnUtil.resolveApn(context, "MobileDataUtil")
    }

    @JvmStatic
    fun saveSimNumberIfChanged(context: Context, Sim1or2: String, currentNumber: String?): Boolean {
        Logger.debug(TAG, "checkAndSavePhoneOrIccidNumber: Sim1or2: $Sim1or2, currentNumber: $currentNumber")
        var newInfoAdded = false
        val prefs = PrefsHelper.getPreferences(
            context, SIM_PREF,
            Context.MODE_PRIVATE
        )
        val defaultValue = ""
        val existingNumber = prefs.getStringOrDefault(Sim1or2, defaultValue)
        // Null and "" are treated as the same empty state, so a change from a stored "" to a
        // current null counts as no change.
        val currentEmpty = currentNumber == null || currentNumber.isEmpty()
        val existingEmpty = existingNumber == null || existingNumber.isEmpty()
        // The cases are checked in order. Both empty gives false. Stored non-empty with current
        // empty (SIM removed) gives true. Stored empty with current non-empty gives true. Equal
        // values give false. Any other difference gives true. Example: stored "8901" and current
        // "8902" reach the last branch and return true.
        if (currentEmpty && existingEmpty) {
            Logger.warn(
                TAG,
                "checkAndSavePhoneOrIccidNumber: $Sim1or2 : No Old or New Phone/ICCID Number Detected!"
            )
        } else if (!existingEmpty && currentEmpty) {
            Logger.warn(
                TAG,
                "checkAndSavePhoneOrIccidNumber: $Sim1or2 : No Sim Detected, Old Sim has been Removed!"
            )
            newInfoAdded = true
        } else if (!currentEmpty && existingEmpty) {
            Logger.warn(
                TAG,
                "checkAndSavePhoneOrIccidNumber: $Sim1or2 : New Phone/ICCID Number Added : $currentNumber"
            )
            newInfoAdded = true
        } else if (existingNumber == currentNumber) {
            Logger.warn(
                TAG,
                "checkAndSavePhoneOrIccidNumber: $Sim1or2 : No Changes Detected!"
            )
        } else {
            Logger.warn(
                TAG, "checkAndSavePhoneOrIccidNumber: "
                        + Sim1or2 + " : Sim Change Log: Existing Phone/ICCID Number: "
                        + existingNumber + ", New Phone/ICCID Added: " + currentNumber
            )

            newInfoAdded = true
        }
        if (newInfoAdded) {
            // Only the true cases hand currentNumber to the editor under Sim1or2, so after a
            // removal the value passed in, null or "", goes under that key.
            prefs.edit().putString(Sim1or2, currentNumber)
        }
        return newInfoAdded
    }

    @JvmStatic
    @SuppressLint("HardwareIds")
    fun isSimInfoChanged(context: Context): Boolean {
        var anySimChanged = false

        Logger.debug(TAG, "getSystemPhoneAndIccidNumbers: started")
        try {
            //get phone number and iccid of sim slot 1/2 using SubscriptionManager only for android >= 5.1
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // A null manager or a null subscription list returns false at once, before any
                // stored value is compared.
                val subMgr = SubscriptionManager.from(context) ?: return false
                val subInfoList = subMgr.activeSubscriptionInfoList ?: return false
                val activeSims = subInfoList.size
                // With no active SIM, slot 1's stored values are emptied, but only when an ICCID
                // was stored for it. Example: stored ICCID "A" and stored phone "". The ICCID call
                // returns true and passes "", while the phone call sees both values empty and
                // returns false, so the combined result is still true.
                if (activeSims == 0) {
                    val prefs = PrefsHelper.getPreferences(
                        context, SIM_PREF,
                        Context.MODE_PRIVATE
                    )
                    val savedIccid = prefs.getStringOrDefault(Sim1_ICCID, "")
                    if ((savedIccid != null && savedIccid.isNotEmpty()) &&
                        ((saveSimNumberIfChanged(
                            context,
                            Sim1_PHONE_NUMBER,
                            ""
                        ) or saveSimNumberIfChanged(context, Sim1_ICCID, "")))
                    ) {
                        anySimChanged = true
                    }
                }
                // Slot 2's saved values are checked against "" here when only one SIM is active. When
                // two SIMs are active, the activeSims > 1 block compares them with the second subscription.
                if (activeSims > 0) {
                    val prefs = PrefsHelper.getPreferences(
                        context, SIM_PREF,
                        Context.MODE_PRIVATE
                    )
                    val savedIccid = prefs.getStringOrDefault(Sim2_ICCID, "")
                    if (activeSims == 1 && (savedIccid != null && savedIccid.isNotEmpty()) &&
                        ((saveSimNumberIfChanged(
                            context,
                            Sim2_PHONE_NUMBER,
                            ""
                        ) or saveSimNumberIfChanged(context, Sim2_ICCID, "")))
                    ) {
                        anySimChanged = true
                    }
                    // The first list entry is treated as slot 1 and the second as slot 2, so the
                    // list order alone decides which stored keys each SIM is compared with.
                    val PhoneNumber1 = subInfoList[0].number
                    val Iccid1 = subInfoList[0].iccId
                    Logger.debug(TAG, "getSystemPhoneAndIccidNumbers: PhoneNumber1 : $PhoneNumber1")
                    Logger.debug(TAG, "getSystemPhoneAndIccidNumbers: Iccid1 : $Iccid1")
                    // `or` is the non-short-circuit boolean operator, so the ICCID is still
                    // compared and written when the phone number has already changed. With || a
                    // changed number would skip the ICCID call and leave the old ICCID stored.
                    if (saveSimNumberIfChanged(context, Sim1_PHONE_NUMBER, PhoneNumber1) or
                        saveSimNumberIfChanged(context, Sim1_ICCID, Iccid1)
                    ) {
                        anySimChanged = true
                    }
                }
                if (activeSims > 1) {
                    val PhoneNumber2 = subInfoList[1].number
                    val Iccid2 = subInfoList[1].iccId
                    Logger.debug(TAG, "getSystemPhoneAndIccidNumbers: PhoneNumber2 : $PhoneNumber2")
                    Logger.debug(TAG, "getSystemPhoneAndIccidNumbers: Iccid2 : $Iccid2")
                    if (saveSimNumberIfChanged(
                            context,
                            Sim2_PHONE_NUMBER,
                            PhoneNumber2
                        ) or saveSimNumberIfChanged(context, Sim2_ICCID, Iccid2)
                    ) {
                        anySimChanged = true
                    }
                }
            } else {
                // Before 5.1 only slot 1 is read. A null telephony service makes !! throw a
                // NullPointerException, which the catch below logs before false is returned.
                val telephonyManager =
                    (context.getSystemService(
                        Context.TELEPHONY_SERVICE
                    ) as TelephonyManager?)!!
                val PhoneNumber1 = telephonyManager.line1Number
                val Iccid1 = telephonyManager.simSerialNumber
                Logger.debug(TAG, "getSystemPhoneAndIccidNumbers: PhoneNumber1 : $PhoneNumber1")
                Logger.debug(TAG, "getSystemPhoneAndIccidNumbers: Iccid1 : $Iccid1")
                if (saveSimNumberIfChanged(
                        context,
                        Sim1_PHONE_NUMBER,
                        PhoneNumber1
                    ) or saveSimNumberIfChanged(context, Sim1_ICCID, Iccid1)
                ) {
                    anySimChanged = true
                }
            }
        } catch (exception: Exception) {
            Logger.errorWithThrowable(
                TAG,
                "getSystemPhoneAndIccidNumbers: Exception : ", exception
            )
        }
        return anySimChanged
    }

    /**
     * Each branch of enableMobileData calls exactly one of these methods, and neither carries any
     * detail about the cause.
     */
    interface MobileDataCallback {
        fun onFailure()
        fun onSuccess()
    }

    @JvmStatic
    fun enableMobileData(context: Context, enableMobileData: Boolean, enableMobileDataCallback: MobileDataCallback) {
        Logger.debug(TAG, "enableMobileData: changing mobile data state")
        if (KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(context)) {
            if (KnoxUtils.setMobileDataState(context, enableMobileData)) {
                Logger.debug(TAG, "enableMobileData: Success")
                enableMobileDataCallback.onSuccess()
            } else {
                Logger.debug(TAG, "enableMobileData: Failure")
                enableMobileDataCallback.onFailure()
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SupervisorManager.getInstance(context)
                    .requestRemoteService(object : SupervisorManager.SupervisorCallback {
                        override fun onSupervisorBound(eventInjector: EventInjector?) {
                            // A null injector and a RemoteException from setMobileDataEnabled are
                            // both reported as failure; only the exception case is logged with its
                            // throwable.
                            if (eventInjector != null) {
                                try {
                                    val result = eventInjector.setMobileDataEnabled(enableMobileData)
                                    if (result) {
                                        Logger.debug(TAG, "enableMobileData: Success")
                                        enableMobileDataCallback.onSuccess()
                                    } else {
                                        Logger.debug(TAG, "enableMobileData: Failure")
                                        enableMobileDataCallback.onFailure()
                                    }
                                } catch (e: RemoteException) {
                                    Logger.errorWithThrowable(TAG, "enableMobileData: ", e)
                                    enableMobileDataCallback.onFailure()
                                }
                            } else {
                                Logger.debug(TAG, "enableMobileData: eventInjector is Null")
                                enableMobileDataCallback.onFailure()
                            }
                        }
                    })
            } else {
                try {
                    val connectivity = context.getSystemService(
                        Context.CONNECTIVITY_SERVICE
                    )
                    // Reads the private mService field declared on the runtime ConnectivityManager
                    // class and calls setMobileDataEnabled(boolean) on the object it holds.
                    // getDeclaredField and getDeclaredMethod look only at that exact class, not at
                    // superclasses. Catching Throwable turns every lookup, access or invocation
                    // error into onFailure.
                    val conmanClass = Class.forName(connectivity!!.javaClass.name)
                    val iConnectivityManagerField = conmanClass.getDeclaredField("mService")
                    iConnectivityManagerField.setAccessible(true)
                    val iConnectivityManager = iConnectivityManagerField[connectivity]
                    val iConnectivityManagerClass =
                        Class.forName(iConnectivityManager.javaClass.name)
                    val setMobileDataEnabledMethod = iConnectivityManagerClass
                        .getDeclaredMethod("setMobileDataEnabled", Boolean::class.javaPrimitiveType)
                    setMobileDataEnabledMethod.setAccessible(true)
                    setMobileDataEnabledMethod.invoke(iConnectivityManager, enableMobileData)
                    // Success here means invoke returned without throwing; the data state is not
                    // read back.
                    Logger.debug(TAG, "enableMobileData: Success")
                    enableMobileDataCallback.onSuccess()
                } catch (e: Throwable) {
                    Logger.errorWithThrowable(TAG, "enableMobileData: ", e)
                    enableMobileDataCallback.onFailure()
                }
            }
        }
    }

    @JvmStatic
    fun onSimStateChanged(context: Context) {
        // isSimInfoChanged has already written the new values by the time it returns, so
        // updateDeviceDetails runs only when it reports a difference from what was stored.
        val newInfoAdded = isSimInfoChanged(context)
        if (newInfoAdded) {
            Logger.warn(
                TAG,
                "simLoadedOrReadyOrAbsent: New Info./Change detected, Update Device Details!"
            )
            DpcUtils.updateDeviceDetails(context)
        }
    }

    @JvmStatic
    fun isDataRoamingEnabled(context: Context): Boolean {
        var dataRoamingEnabled = false
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                dataRoamingEnabled = telephonyManager!!.isDataRoamingEnabled
                Logger.debug(
                    TAG,
                    "isDataRoamingEnabled: Android >= TIRAMISU: Data roaming enabled? : $dataRoamingEnabled"
                )
            } else {
                dataRoamingEnabled =
                    Settings.Global.getInt(
                        context.contentResolver,
                        Settings.Global.DATA_ROAMING,
                        0
                    ) == 1
                Logger.debug(
                    TAG,
                    "isDataRoamingEnabled: Android < TIRAMISU: Data roaming enabled? : $dataRoamingEnabled"
                )
            }
        } catch (exception: Settings.SettingNotFoundException) {
            Logger.errorWithThrowable(
                TAG,
                "isDataRoamingEnabled: Settings.SettingNotFoundException: ", exception
            )
        }
        return dataRoamingEnabled
    }

    /**
     * Turns the flag into "1" or "0" and hands it to a SupervisorRoamingListener, so the callback
     * fires from that listener rather than from this method.
     */
    fun enableDataRoamingWithSupervisor(
        context: Context,
        enableDataRoaming: Boolean,
        enableDataRoamingCallback: DataRoamingCallback
    ) {
        val value = if (enableDataRoaming) "1" else "0"
        SupervisorManager.getInstance(context)
            .requestRemoteService(SupervisorRoamingListener(value, enableDataRoamingCallback))
    }

    /**
     * Writes DATA_ROAMING through setGlobalSetting, using the admin component from DpcUtils. A
     * null device policy manager reports failure without writing anything. Exceptions thrown by
     * setGlobalSetting are not caught here.
     */
    fun enableDataRoamingWithDpm(
        context: Context,
        enableDataRoaming: Boolean,
        enableDataRoamingCallback: DataRoamingCallback
    ) {
        val value = if (enableDataRoaming) "1" else "0"
        val dpm = DpcUtils.getDevicePolicyManager(context)
        if (dpm != null) {
            val admin = DpcUtils.getAdminComponent(context)
            Logger.info(
                TAG, "enableDataRoamingWithDpm: " +
                        "setting data_roaming to " + enableDataRoaming + " with dpm"
            )
            dpm.setGlobalSetting(admin, Settings.Global.DATA_ROAMING, value)
            // The outcome is judged by reading the state back rather than by the write itself.
            // Example: a request for true that reads back false calls onFailure. On Android 13 and
            // later the read goes through TelephonyManager, not the setting that was just written.
            if (enableDataRoaming == isDataRoamingEnabled(context)) {
                enableDataRoamingCallback.onSuccess("enabling/disabling data roaming with dpm: Success")
            } else {
                enableDataRoamingCallback.onFailure("enabling/disabling data roaming with dpm: Failed")
            }
        } else {
            enableDataRoamingCallback.onFailure("enabling/disabling data roaming with dpm: dpm is dead")
        }
    }

    @JvmStatic
    fun enableDataRoaming(context: Context, enableDataRoaming: Boolean, enableDataRoamingCallback: DataRoamingCallback) {
        Logger.debug(TAG, "enableDataRoaming: changing data roaming state to: $enableDataRoaming")
        if (KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(context)) {
            if (KnoxUtils.setMobileDataRoamingState(
                    context,
                    enableDataRoaming
                )
            ) {
                enableDataRoamingCallback.onSuccess("enabling/disabling data roaming with knox: Success")
            } else {
                enableDataRoamingCallback.onFailure("enabling/disabling data roaming with knox: Failure")
            }
        } else {
            if (BluebirdUtils.isBluebirdDevice()) {
                if (BluebirdUtils.setBluebirdDataRoaming(
                        context,
                        enableDataRoaming
                    )
                ) {
                    enableDataRoamingCallback.onSuccess("enabling/disabling data roaming with bluebird sdk: Success")
                } else {
                    enableDataRoamingCallback.onFailure("enabling/disabling data roaming with bluebird sdk: Failure")
                }
            } else {
                // The negation means the supervisor is used when SupervisorManager reports no
                // missing permissions. Otherwise the device-policy route is tried.
                if (!SupervisorManager.lacksRequiredPermissions(context)) {
                    enableDataRoamingWithSupervisor(
                        context,
                        enableDataRoaming,
                        enableDataRoamingCallback
                    )
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        enableDataRoamingWithDpm(context, enableDataRoaming, enableDataRoamingCallback)
                    } else {
                        enableDataRoamingCallback.onFailure("data roaming not supported")
                    }
                }
            }
        }
    }

    /**
     * Passes DATA_ROAMING and "1" or "0" to putGlobalString. A null injector or a RemoteException
     * is reported as failure, with the exception text appended.
     */
    private class SupervisorRoamingListener(private val value: String, private val callback: DataRoamingCallback) :
        SupervisorManager.SupervisorCallback {
        override fun onSupervisorBound(eventInjector: EventInjector?) {
            if (eventInjector != null) {
                try {
                    if (eventInjector.putGlobalString(
                            Settings.Global.DATA_ROAMING,
                            value
                        )
                    ) {
                        callback.onSuccess("enabling/disabling data roaming with supervisor: Success")
                    } else {
                        callback.onFailure("enabling/disabling data roaming with supervisor: Failure")
                    }
                } catch (e: RemoteException) {
                    callback.onFailure("enabling/disabling data roaming with supervisor: Failure, $e")
                }
            } else {
                callback.onFailure("enabling/disabling data roaming with supervisor: eventInjector is null")
            }
        }
    }

    /**
     * Both methods receive a message that names the route used (knox, bluebird sdk, supervisor or
     * dpm) and its outcome.
     */
    interface DataRoamingCallback {
        fun onSuccess(result: String?)
        fun onFailure(result: String?)
    }
}
