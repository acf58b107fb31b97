/*
 * Turns Wi-Fi broadcasts into two callbacks: enabled or disabled changes go to
 * WifiEnabledListener, and connection state changes go to NetworkStateListener together with the
 * current SSID. The filter covers both actions, and onPreReceive dispatches on the action. It
 * drops repeated enabled values by comparing them with lastEnabled. It asks WifiManager for the
 * SSID only when the NetworkInfo reports a connection.
 */
package com.ralrilin.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.logging2.Logger;

import io.selvarex.commons.BaseReceiver;
import io.selvarex.commons.wifi.WifiNetwork2;

public class WifiStateReceiver extends BaseReceiver {

    private final WifiManager wifiManager;
    private final WifiEnabledListener wifiEnabledListener;
    private final NetworkStateListener networkStateListener;

    public final IntentFilter stateFilter;
    /**
     * Null until the first state broadcast, so the first one is always reported.
     */
    private Boolean lastEnabled;
    private String lastSsid;
    private NetworkInfo.DetailedState lastState;

    public WifiStateReceiver(Context context, WifiManager wifiManager,
                             WifiEnabledListener wifiEnabledListener,
                             NetworkStateListener listener) {
        super(context);
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        stateFilter = filter;
        this.wifiEnabledListener = wifiEnabledListener;
        this.networkStateListener = listener;
        this.wifiManager = wifiManager;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return stateFilter;
    }

    public interface NetworkStateListener {
        void onNetworkStateChanged(DetailedState detailedState, String currentSSID);
    }

    public interface WifiEnabledListener {
        void onWifiEnabledChanged(boolean enabled);
    }

    @Override
    protected void onPreReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("WiFiStateChangeReceiver", "onReceive: " + action);
        if (action == null) return;

        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            int nextWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            // A missing extra counts as unknown, and only WIFI_STATE_ENABLED maps to true, so
            // enabling, disabling and unknown all read as disabled.
            boolean enabled = nextWifiState == WifiManager.WIFI_STATE_ENABLED;
            Logger.debug("WiFiStateChangeReceiver", "onReceive: enabled = " + enabled);
            // Repeated values are dropped; e.g. ENABLING followed by DISABLED both map to false,
            // and only the first is reported.
            if (lastEnabled != null && lastEnabled == enabled) return;
            lastEnabled = enabled;
            wifiEnabledListener.onWifiEnabledChanged(enabled);
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            Logger.debug("WiFiStateChangeReceiver", "onReceive: network changed action");
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) {
                Logger.debug("WiFiStateChangeReceiver", "onReceive: no network info");
                return;
            }

            DetailedState detailedState = info.getDetailedState();
            Logger.debug("WiFiStateChangeReceiver", "onReceive: detailedState = " + detailedState);
            // Without a detailed state nothing is recorded or reported.
            if (detailedState == null) return;

            // Disconnected and connecting states are passed on with a null SSID.
            String ssid = info.isConnected() ? getCurrentSsid() : null;
            // ignore a CONNECTED state that comes without an SSID
            if (detailedState.equals(DetailedState.CONNECTED) && ssid == null) {
                Logger.debug("WiFiStateChangeReceiver", "onReceive: ignored update due to " +
                        "unexpected condition: ssid=null & state=CONNECTED");
                return;
            }
            lastSsid = ssid;
            lastState = detailedState;

            Logger.debug("WiFiStateChangeReceiver", "onReceive: new n/w = " + ssid
                    + ", status = " + lastState.name());
            networkStateListener.onNetworkStateChanged(detailedState, ssid);
        }
    }

    public String getCurrentSsid() {
        // Reads the current connection from WifiManager each time instead of from the intent.
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        String ssid = connectionInfo.getSSID();
        // "<unknown ssid>" becomes null, which the CONNECTED check in onPreReceive then rejects;
        // any other value goes through WifiNetwork2.unquote.
        return ssid.equals("<unknown ssid>") ? null : WifiNetwork2.unquote(ssid);
    }
}
