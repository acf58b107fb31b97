/*
 * Settings row that resets Wi-Fi to the current device template after a Yes/No confirmation. On
 * Yes, it first removes every configured network from WifiManager and from the WifiController
 * store. It then reads the template's Wi-Fi access points and applies each one through AddWifiAp.
 * The dialog and both steps use the Context given to the constructor.
 */
package com.ralrilin.settings.items;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.ralrilin.command.executor.AddWifiAp;
import com.ralrilin.wifi.DeviceWiFiApi;
import com.ralrilin.wifi.WifiController;
import com.ralrilin.elrarex.models.device_template.DeviceTemplate;
import com.ralrilin.elrarex.models.wifi_models.WifiAp;
import com.ralrilin.elrarex.utils.TemplateUtils;

import java.util.List;

import io.selvarex.elrarex.R;

import app.logging2.Logger;

/**
 * Lint's missing-permission warnings are suppressed for the whole class, which covers the
 * WifiManager calls below.
 */
@SuppressLint("MissingPermission")
public class SupportSettingItem extends SettingItem {
    private final Context context;
    public SupportSettingItem(Context context) {
        super(context.getString(R.string.support),
                context.getString(R.string.restore_template_settings),
                R.drawable.ic_restore);
        this.context = context;
        // Controller used to forget each removed network by SSID alongside the system removal.
        this.wifiStore = DeviceWiFiApi.getApi(context);;
    }

    private final String tag = "SupportSettings";

    WifiController wifiStore;

    private void clearWifiNetworks(){
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // This can be null, in which case nothing is cleared but the template is still applied
        // afterwards.
        List<WifiConfiguration> wifiNetworks = wifiManager.getConfiguredNetworks();
        if (wifiNetworks == null) {
            return;
        }
        // Each network is removed from the system by id and forgotten in the controller by its
        // SSID, so both lists drop the same entries.
        for(WifiConfiguration wifi : wifiNetworks){
            wifiManager.removeNetwork(wifi.networkId);
            wifiStore.forgetNetworkBySsid(wifi.SSID);
        }
    }

    private void applyWifiAp(WifiAp wifiAp) {
        AddWifiAp addWifiAp = new AddWifiAp(context);
        addWifiAp.process(wifiAp);
    }

    private void restoreTemplate(){
        // Any exception while reading the template or applying an access point is caught and
        // logged, so the dialog handler never sees it. Access points applied before the failure
        // stay applied.
        try {
            DeviceTemplate deviceTemplate = TemplateUtils.getCurrentTemplate(context);
            if(deviceTemplate == null) {
                Logger.debug(tag, "Template Is Null");
                return;
            }
            // Access points are applied in template order, with one AddWifiAp run per entry.
            List<WifiAp> wifiApsList = deviceTemplate.getTemplate().getDeviceSettings().getWifiApsList();
            for(WifiAp wifiAp : wifiApsList) {
                applyWifiAp(wifiAp);
            }
        } catch (Exception e){
            Logger.debug(tag, "Failed To Get Template");
        }
    }

    private void showResetConfirmation(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Remove all access points and reconfigure template wifi?");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clearing first means the template networks are added to an empty list
                        // rather than mixed with the old ones.
                        clearWifiNetworks();
                        restoreTemplate();
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    @Override
    public void launch(Context context) {
        showResetConfirmation();
    }

    @Override
    public void launchForResult(Context context, Bundle extras) {

    }
}
