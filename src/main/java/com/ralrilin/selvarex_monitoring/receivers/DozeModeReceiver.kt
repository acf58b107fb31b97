/*
 * Logs when the device enters or leaves doze mode. getIntentFilter subscribes to idle-mode change
 * broadcasts on Marshmallow and later. onPreReceive launches a coroutine on the shared dispatcher,
 * reads PowerManager's idle state and logs an entered or exited event. On Tiramisu and later it
 * also logs whether the doze is light or deep.
 */
package com.ralrilin.selvarex_monitoring.receivers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import app.logging2.Logger
import app.sync.logEvent
import io.esper.analytics.models.LogBuider
import io.selvarex.commons.BaseReceiver
import io.selvarex.commons.DispatcherAccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DozeModeReceiver(context: Context): BaseReceiver(context) {

    private val TAG: String = "DozeModeReceiver"

    private fun isPreMarshmallow(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
    }

    private fun isTiramisuOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    override fun getIntentFilter(): IntentFilter? {
        // No filter is built below API M, because the idle-mode action and isDeviceIdleMode first
        // exist there.
        if (isPreMarshmallow()) return null

        return IntentFilter().apply {
            addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
        }
    }

    override fun onPreReceive(context: Context?, intent: Intent?) {
        // The work runs in a new coroutine, so the idle state is read when the coroutine runs, not
        // when the broadcast was delivered.
        CoroutineScope(DispatcherAccess.getInstance().dispatcher).launch {
            if (isPreMarshmallow()) return@launch
            if (context == null) {
                Logger.error(TAG, "onReceiveIntent: context is null, returning...")
                return@launch
            }

            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager

            if (pm.isDeviceIdleMode) {
                logEvent("onReceiveIntent: device has ENTERED doze mode",
                        LogBuider(TAG, "Doze Mode", "Active")
                )
                // isDeviceLightIdleMode is queried only on Tiramisu or later. On older versions
                // only the entered event is logged.
                if (isTiramisuOrLater()) {
                    if (pm.isDeviceLightIdleMode) {
                        logEvent("onReceiveIntent: doze mode = LIGHT",
                                LogBuider(TAG, "Light Doze Mode", "Active")
                        )
                    } else {
                        logEvent("onReceiveIntent: doze mode = DEEP",
                                LogBuider(TAG, "Deep Doze Mode", "Active")
                        )
                    }
                }
            } else {
                // Leaving doze logs a single Inactive event, with no light or deep distinction.
                logEvent("onReceiveIntent: device has EXITED doze mode",
                        LogBuider(TAG, "Doze Mode", "Inactive")
                )
            }
        }
    }
}
