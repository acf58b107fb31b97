/*
 * Gets the device online for provisioning and runs a callback at most once, as soon as internet is
 * available. connectInternet first registers a connectivity observer. It then pushes Wi-Fi
 * credentials from the local config file to the Wi-Fi controller and activates any SSID regex
 * entries from the config payload. Finally it checks whether a connection already exists. The
 * observer and that direct check share a lock-guarded flag, so whichever sees connectivity first
 * runs the callback and the other returns.
 */
package com.ralrilin.provisioning;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralrilin.commons.InternetStateNotifier;
import com.ralrilin.observer.Observable;
import com.ralrilin.elrarex.models.WifiRegex;
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningConfig;
import com.ralrilin.elrarex.models.wifi_models.WifiAp;
import com.ralrilin.elrarex.utils.WifiRegexScanManager;
import com.ralrilin.wifi.DeviceWiFiApi;
import com.ralrilin.wifi.WifiController;

import io.selvarex.commons.ValueHolder;
import io.selvarex.commons.wifi.WifiNetwork2;
import io.selvarex.commons.wifi.builder.WifiApBuilder;
import io.selvarex.commons.wifi.security.NoneSecurityType;
import io.selvarex.commons.wifi.security.WpaSecurityType;

import app.logging2.Logger;

import kotlin.text.Regex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Internet connect sequence
 */
class InternetUtils {
    private static final String TAG = "InternetUtils";

    /**
     * The saved config is used first, with the local file as a fallback; nothing happens unless
     * the payload carries Wi-Fi regex JSON. Each element of that JSON array is read as a WifiAp
     * whose SSID is the pattern, and blank SSIDs are skipped. A pattern the controller already
     * knows is reused rather than replaced, so its stored set survives. The collected list then
     * goes to the controller's scan results, and the scan registration is refreshed.
     */
    private static void activateWifiRegexIfAvailable(Context context) {
        Logger.debug(TAG, "activateWifiRegexIfAvailable: reading data from config");
        ProvisioningConfig config = ProvisioningConfigUtils.loadSavedConfig(context);
        if (config == null) {
            Logger.debug(TAG, "activateWifiRegexIfAvailable: config is null in prefs, fetching file");
            config = ProvisioningConfigUtils.fetchFromLocal(context);
        }
        if (config == null || config.getPayload() == null ||
                !ProvisioningConfigUtils.hasWifiRegexData(config)) {
            Logger.debug(TAG, "activateWifiRegexIfAvailable: wifi regex data absent");
            return;
        }

        Logger.debug(TAG, "activateWifiRegexIfAvailable: wifi regex data present, processing config: " + config);
        WifiController wifiController = DeviceWiFiApi.getApi(context);
        wifiController.setEnabled(true);
        List<WifiRegex> regexList = new ArrayList<>();
        WifiAp[] regexAps = new Gson().fromJson(
                config.getPayload().getWifiRegexData(), WifiAp[].class);
        for (WifiAp regexAp : regexAps) {
            if (TextUtils.isEmpty(regexAp.getWifiSsid())) {
                continue;
            }

            // regexTitle is key for the regex list
            Regex wifiRegexTitle = new Regex(regexAp.getWifiSsid());
            // attempt an existing regex from saved regex list
            WifiRegex regex = wifiController.getRegex(wifiRegexTitle);
            if (regex == null) {
                // no existing regex with the same title, create new one
                regex = new WifiRegex(regexAp,
                        regexAp.getWifiSsid(),
                        new HashSet<String>());

                // add regex to regex db
                wifiController.addRegex(wifiRegexTitle, regex);
            }

            // processing regex
            regexList.add(regex);
            Logger.debug(TAG, "activateWifiRegexIfAvailable: processing wifi regex: " + regex);
        }

        // trigger wifi regex discovery manager
        Logger.debug(TAG, "activateWifiRegexIfAvailable: processing " + regexList.size() + " wifi regex's");
        wifiController.updateScanResults(regexList, null);
        WifiRegexScanManager.getInstance(context).updateScanRegistration();
    }


    /**
     * Returns without waiting. onConnected may run on the caller's thread, when the device is
     * already online, or on whatever thread the notifier uses to call the observer.
     */
    static void connectInternet(Context context, Runnable onConnected) {

        Logger.debug(TAG, "connectInternet: setting up listener");

        // internet connectivity listener sets up a listener and waits for internet to arrive
        // removes the listener
        ValueHolder<Boolean> fired = new ValueHolder<>(false);
        Object lock = new Object();
        InternetStateNotifier internetStateNotifier = InternetStateNotifier.getInstance(context);
        Observable.Observer<Boolean> internetListener = new Observable.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean oldValue, Boolean newValue) {
                // Only a change to connected matters, and the observer removes itself on its first
                // true value.
                if (newValue) {
                    synchronized (lock) {
                        Logger.debug(TAG + "$InternetListener", "connected");
                        internetStateNotifier.removeInternetListener(this);
                        // The direct check in connectInternet may already have run the callback;
                        // the flag is read and set inside the lock, so only one path proceeds.
                        if (fired.getValue()) {
                            return;
                        }
                        fired.setValue(true);
                    }
                    Logger.debug(TAG + "$InternetListener", "proceeding");
                    // Runs outside the lock, so a long callback does not hold up the other path.
                    onConnected.run();
                }
            }
        };
        // The listener is added before Wi-Fi is triggered, so a connection that comes up during
        // triggerWifiAutoConnect is not missed.
        internetStateNotifier.addInternetListener(internetListener);

        triggerWifiAutoConnect(context);

        // Activate Wifi regex on auto connect
        activateWifiRegexIfAvailable(context.getApplicationContext());

        // also check if internet is already available (for example ethernet)
        if (internetStateNotifier.isInternetAvailable()) {
            Logger.debug(TAG, "connectInternet: already connected");
            synchronized (lock) {
                // Mirrors the observer: it drops the listener and claims the flag, so a later
                // connectivity change cannot run the callback again.
                internetStateNotifier.removeInternetListener(internetListener);
                if (fired.getValue()) {
                    return;
                }
                fired.setValue(true);
            }
            Logger.debug(TAG, "connectInternet: proceeding");
            onConnected.run();
        }
    }

    /**
     * Credentials come only from the local config file, not from the saved config. A non-null key
     * from getWifiKey builds a WPA network with that password, and a null key builds an open one.
     * The network is saved and then enabled, using the exclusive call when Wi-Fi is already the
     * connected transport.
     */
    private static void triggerWifiAutoConnect(Context context) {
        Logger.debug(TAG, "triggerWifiAutoConnect: reading wifi creds from config");
        ProvisioningConfig config = ProvisioningConfigUtils.fetchFromLocal(context);
        if (config == null || !ProvisioningConfigUtils.hasWifiSsid(config)) {
            Logger.debug(TAG, "triggerWifiAutoConnect: wifi creds absent");
            return;
        }

        // use wifimanager to trigger internal auto-connect
        WifiController wifiController = DeviceWiFiApi.getApi(context);
        wifiController.setEnabled(true);
        // With an empty password and a set PSK, the PSK becomes the key; with both null, the
        // network is open.
        String wifiConfigKey = ProvisioningConfigUtils.getWifiKey(config);
        WifiAp ap;
        if (wifiConfigKey != null) {
            WifiApBuilder apBuilder = new WifiApBuilder();
            apBuilder.setSsid(ProvisioningConfigUtils.selectWifiSsid(config));
            apBuilder.setPassword(wifiConfigKey);
            apBuilder.setSecurityType(WpaSecurityType.INSTANCE.getName());
            ap = apBuilder.getWifiAp();
        } else {
            WifiApBuilder apBuilder = new WifiApBuilder();
            apBuilder.setSsid(ProvisioningConfigUtils.selectWifiSsid(config));
            apBuilder.setSecurityType(NoneSecurityType.INSTANCE.getName());
            ap = apBuilder.getWifiAp();
        }
        WifiNetwork2.WifiNetworkBuilder builder = new WifiNetwork2.WifiNetworkBuilder(ap);
        builder.skipValidation();
        WifiNetwork2 network = builder.build();

        wifiController.saveNetwork(network);

        // the follow-up call depends on whether wifi is already the connected transport
        if (InternetStateNotifier.getInstance(context).isConnectedVia(ConnectivityManager.TYPE_WIFI)) {
            wifiController.enableNetworkExclusive(network);
        } else {
            wifiController.enableNetwork(network);
        }

        Logger.debug(TAG, "triggerWifiAutoConnect: triggered wifi auto-connect");
    }
}
