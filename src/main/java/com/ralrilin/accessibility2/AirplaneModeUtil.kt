/*
 * Switches the device's airplane mode and reports its state. It tries a Knox policy call first,
 * and otherwise writes the global setting through an EventInjector obtained from the
 * SupervisorManager remote service. toggleFlightMode does the work and returns whether it
 * succeeded. setAirplaneMode wraps it and logs whether the setting matches afterward.
 */
package com.ralrilin.accessibility2

import android.content.Context
import android.provider.Settings
import app.logging2.Logger
import app.sync.booleanToInt
import com.elrarex.knox.KnoxUtils
import com.ralrilin.eventinjector.EventInjector
import com.ralrilin.elrarex.manager.SupervisorManager

object AirplaneModeUtil {
    private const val TAG = "AirplaneModeUtil"

    /**
     * True only when the stored value is exactly 1; an unset value falls back to 0 and reads as
     * off.
     */
    fun isAirplaneModeOn(context: Context): Boolean {
        return 1 == Settings.System.getInt(context.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON, 0)
    }

    fun toggleFlightMode(context: Context, enabled: Boolean): Boolean {
        var result = false
        Logger.debug(TAG,
            "toggleFlightMode: Current Flight Mode => " + isAirplaneModeOn(context))
        try {
            // When the current state already matches the request, nothing is written and the call
            // still counts as a success.
            if (isAirplaneModeOn(context) != enabled) {
                if (KnoxUtils.isKnoxSupported()) {
                    if (KnoxUtils.setFlightModeState(context, enabled)) {
                        Logger.debug(TAG, "toggleFlightMode: Success")
                        result = true
                    } else {
                        Logger.debug(TAG, "toggleFlightMode: Failure")
                    }
                } else if (!SupervisorManager.lacksRequiredPermissions(context)) {
                    val requestQueued =
                        SupervisorManager.getInstance(context).requestRemoteService(object : SupervisorManager.SupervisorCallback {
                        override fun onSupervisorBound(eventInjector: EventInjector?) {
                            if (eventInjector != null) {
                                eventInjector.putGlobalInt(Settings.Global.AIRPLANE_MODE_ON,
                                    booleanToInt(enabled)
                                )
                                // The callback writes to the enclosing result, so toggleFlightMode
                                // returns true on this path only if onSupervisorBound runs with a
                                // non-null injector before the method returns.
                                result = true
                            } else {
                                Logger.debug(TAG,
                                    "toggleFlightMode: toggling flight mode: event Injector Null")
                            }
                        }
                    })
                    if (!requestQueued) {
                        Logger.debug(TAG,
                            "toggleFlightMode: enqueueOnRemoteService returned false")
                    }
                }
            } else {
                Logger.debug(TAG,
                    "toggleFlightMode: Flight Mode is already in expected state")
                result = true
            }
        } catch (e: Exception) {
            Logger.debug(TAG, "toggleFlightMode: " + e.localizedMessage)
        }
        return result
    }

    fun setAirplaneMode(context: Context, enabled: Boolean) {
        try {
            Logger.debug(TAG, "toggle: $enabled")
            // The returned flag is not used; success is judged below by rereading the setting.
            toggleFlightMode(context, enabled)
            Logger.debug(TAG,
                "toggle: success: " + (isAirplaneModeOn(context) == enabled)
            )
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "toggle: Failed", e)
        }
    }
}
