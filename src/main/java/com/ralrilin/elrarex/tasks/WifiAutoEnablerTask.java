/*
 * Turns Wi-Fi on after a delay if the device then has no internet. run takes the delay from the
 * WIFI_REVERT_TIMEOUT DPC param, and performIfNeeded schedules a single check on ExecutorUtils.
 * The internet check is made when the timer fires, not when run is called.
 */
package com.ralrilin.elrarex.tasks;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ralrilin.commons.InternetStateNotifier;
import com.ralrilin.elrarex.dpcparams.DpcParam;
import com.ralrilin.elrarex.dpcparams.DpcParams;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import app.logging2.Logger;

/**
 * This class will turn on wifi if needed after some time (10 seconds by default).
 */
public class WifiAutoEnablerTask {
    private static long getRevertTimeout(Context context) {
        // The third argument, 10 * 1000 = 10000 ms, is the default passed to getLongParam.
        return DpcParams.getLongParam(context, DpcParam.WIFI_REVERT_TIMEOUT, 10 * 1000);
    }

    public static void run(Context context) {
        performIfNeeded(context, getRevertTimeout(context));
    }

    private static void performIfNeeded(Context context, long delayInMillis) {
        // The scheduled task uses only the application context, so it does not keep the caller's
        // context alive for the whole delay.
        Context applicationContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager nothing is scheduled.
        if (wifiManager == null) {
            Logger.debug("WifiAutoEnablerTask", "performIfNeeded: aborting, can not access wifi manager");
            return;
        }

        Logger.debug("WifiAutoEnablerTask", "performIfNeeded: waiting for " + delayInMillis + " millis");
        ExecutorUtils.scheduleDelayed(() -> {
            Logger.debug("WifiAutoEnablerTask","performIfNeeded: waiting completed");
            if (InternetStateNotifier.getInstance(applicationContext).isInternetAvailable()) {
                Logger.debug("WifiAutoEnablerTask","performIfNeeded: not needed, has active internet");
            } else {
                Logger.debug("WifiAutoEnablerTask","performIfNeeded: enabling wifi");
                // The result of setWifiEnabled is only logged; a false result is not retried.
                boolean handled = wifiManager.setWifiEnabled(true);
                Logger.debug("WifiAutoEnablerTask","performIfNeeded: result = " + handled);
            }
        }, delayInMillis);
    }
}
