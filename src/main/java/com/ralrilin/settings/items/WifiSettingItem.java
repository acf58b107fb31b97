/*
 * Toggle row for Wi-Fi, backed by the WifiController from DeviceWiFiApi. The description is built
 * from the controller's observed values: off when disabled, a state name while not yet connected,
 * and the raw SSID once connected. Tapping opens WiFiMenuActivity. setActive falls back to the
 * system Wi-Fi settings when the controller cannot change the state itself.
 */
package com.ralrilin.settings.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.ralrilin.wifi.DeviceWiFiApi;
import com.ralrilin.wifi.IntentLauncher;
import com.ralrilin.wifi.WifiController;
import com.ralrilin.shoonyasettings.activities.WiFiMenuActivity;

import io.selvarex.commons.wifi.WifiNetwork2;
import io.selvarex.elrarex.R;

import app.logging2.Logger;

public class WifiSettingItem extends ToggleSettingItem {

    private final Class<WiFiMenuActivity> settingsActivity = WiFiMenuActivity.class;
    private final Context context;
    private final WifiController wifiStore;

    public WifiSettingItem(Context context) {
        super(context.getString(R.string.wifi), null, R.drawable.ic_signal_wifi_4_bar);
        this.context = context;
        this.wifiStore = DeviceWiFiApi.getApi(context);
    }

    @Override
    public String getDescription() {
        if (!isActive()) {
            return context.getString(R.string.off);
        }
        // Values come from the controller's observable holders, so the description is only as
        // fresh as their last update. A null state yields an empty string.
        NetworkInfo.DetailedState detailedState = wifiStore.getConnectionState().getValue();
        if (detailedState == null) {
            return "";
        }
        // Any state other than CONNECTED, such as CONNECTING, is shown by its name.
        if (!detailedState.equals(NetworkInfo.DetailedState.CONNECTED)) {
            if (context != null)
                return DeviceWiFiApi.getStateName(context, detailedState);
        }
        // Reached for CONNECTED; a null current network then reads as disconnected.
        WifiNetwork2 network = wifiStore.getCurrentNetwork().getValue();
        if (network == null && context != null) {
            return context.getString(R.string.disconnected);
        } else {
            return network.getRawSsid();
        }
    }

    @Override
    public void launch(Context context) {
        Intent intent = new Intent(context, settingsActivity);
        context.startActivity(intent);
    }

    @Override
    public void launchForResult(Context context, Bundle extras) {
        // A non-Activity context is logged and skipped, since startActivityForResult needs an
        // Activity.
        if (!isActivityContext(context)) {
            Logger.debug("WiFiSettingItem", "launchSettingsIntent: activityContext is not instance of Activity");
            return;
        }
        Intent intent = new Intent(context, settingsActivity);
        intent.putExtras(extras);

        ((Activity) context).startActivityForResult(intent, 501);
    }

    @Override
    public boolean isActive() {
        // Taken from the controller's enabled holder. getDescription also goes through this method
        // to decide whether to show off.
        return wifiStore.enabled().getValue();
    }

    @Override
    public void setActive(boolean active) {
        // A false return means the controller could not switch Wi-Fi, so the system Wi-Fi settings
        // screen is opened for the user to do it there.
        if (!wifiStore.setEnabled(active)) {
            IntentLauncher.launchAction(Settings.ACTION_WIFI_SETTINGS, context, true);
        }
    }
}
