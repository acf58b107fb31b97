/*
 * Listens for the Wi-Fi scan-results broadcast; getIntentFilter supplies that single action, and
 * onPreReceive reads the latest scan list from WifiManager and passes any non-empty list to the
 * ScanListener.
 */
package com.ralrilin.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import app.logging2.Logger;

import io.selvarex.commons.BaseReceiver;

import java.util.Arrays;
import java.util.List;

public class WifiScanReceiver extends BaseReceiver {

    private final WifiManager wifiManager;
    private ScanListener listener;

    public final IntentFilter scanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

    @Override
    protected IntentFilter getIntentFilter() {
        return scanFilter;
    }

    public WifiScanReceiver(Context context, WifiManager wifiManager, ScanListener listener) {
        super(context);
        this.wifiManager = wifiManager;
        this.listener = listener;

    }

    public interface ScanListener {
        void onScanResults(List<ScanResult> scanResults);
    }

    @Override
    protected void onPreReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action is ignored before logging.
        if (action == null) return;

        Logger.debug("WiFiScanReceiver", "onReceive: " + action);
        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            // Null or empty results end here, so the listener never receives an empty list.
            if (scanResults == null || scanResults.isEmpty()) {
                Logger.debug("WiFiScanReceiver", "onReceive: no wifi networks found");
                return;
            }
            Logger.debug("WiFiScanReceiver", "onReceive: scanned results =  "
                    + Arrays.toString(scanResults.toArray()));
            // The constructor accepts a null listener, in which case results are only logged.
            if (listener != null) {
                listener.onScanResults(scanResults);
            }
        }
    }
}
