/*
 * Supplies the Knox module with values and actions from this app through the KnoxDpcBridge
 * interface. Most getters return DpcParam constants as strings for use as keys. Others read
 * remote-config flags, a saved locale preference, or the data-roaming entry of the device
 * template's custom settings. The action methods update device details, resolve the APN, or push
 * feature flags to the cloud.
 */
package com.ralrilin.elrarex.utils;

import android.content.Context;

import com.elrarex.knox.KnoxDpcBridge;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.elrarex.dpcparams.DpcParam;
import com.ralrilin.elrarex.featureflags.FeatureFlagsManager;
import com.ralrilin.elrarex.models.device_template.custom_settings.CustomSettings;
import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPair;
import com.ralrilin.elrarex.utils.apn.ApnUtil;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.logging2.Logger;
import remoteconfig.RemoteManager;

import java.util.List;

public class KnoxDpcBridgeProvider implements KnoxDpcBridge {

    @Override
    public String getActivationKey() {
        // Returns the environment base URL derived from the stored auth details bundle, using the
        // application context instead of a passed one.
        return CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(SelvarexApplication.getContext()));
    }

    @Override
    public String getLicenseKey() {
        // Returns the authorization header built from the application context.
        return CommonsUtils.getAuthorizationHeader(SelvarexApplication.getContext());
    }

    @Override
    public void finishActivation(Context context) {
        DpcUtils.updateDeviceDetails(context);
    }

    @Override
    public String getWhitelistUsbDevicePackageKey() {
        // String.valueOf turns each DpcParam constant into the text key that the Knox side
        // receives.
        return String.valueOf(DpcParam.SET_WHITELIST_USB_DEVICE_PACKAGE);
    }

    @Override
    public String getClearWhitelistUsbDevicePackageKey() {
        return String.valueOf((DpcParam.CLEAR_WHITELIST_USB_DEVICE_PACKAGE));
    }

    @Override
    public void resetLicenseState(Context context) {
        // A license reset is handled by resolving the APN, with "KnoxLicenseStatusReceiver" passed
        // as the second argument.
        ApnUtil.resolveApn(context, "KnoxLicenseStatusReceiver");
    }

    @Override
    public String getAllowEdgeScreenKey() {
        return String.valueOf(DpcParam.ALLOW_EDGE_SCREEN);
    }

    @Override
    public boolean shouldHideNavigationBar(Context context) {
        // The default is false, so the navigation bar stays visible unless remote config sets this
        // key.
        return RemoteManager.getInstance(context).getBoolean("esper.dpc.knoxSettings.knoxHideNavigationBar", false);
    }

    @Override
    public boolean isFactoryResetAllowed(Context context) {
        // The default is true, so factory reset stays allowed unless remote config turns it off.
        return RemoteManager.getInstance(context).getBoolean("esper.dpc.knoxSettings.knoxAllowFactoryReset", true);
    }

    @Override
    public String getShutdownDeviceStateKey() {
        return String.valueOf(DpcParam.SHUTDOWN_DEVICE_STATE);
    }

    @Override
    public String getWhitelistUsbDeviceKey() {
        return String.valueOf(DpcParam.WHITELIST_USB_DEVICE);
    }

    @Override
    public String getSavedLocale(Context context) {
        SharedDataWrapper preferences = PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE);
        // Reads the locale saved under "setSystemLocale" in the "dpcParamPrefs" store.
        return preferences.getString("setSystemLocale");
    }

    @Override
    public String getQuickPanelItemsKey() {
        return String.valueOf(DpcParam.QUICK_PANEL_ITEMS);
    }

    @Override
    public String getHideLockscreenShortcutsKey() {
        return String.valueOf(DpcParam.HIDE_LOCKSCREEN_SHORTCUTS);
    }

    @Override
    public String getAllowPowerOffKey() {
        return String.valueOf(DpcParam.ALLOW_POWER_OFF);
    }

    @Override
    public String getDataRoamingSetting(Context context) {
        // Returns the value of the first global custom setting whose key contains "data_roaming",
        // so a longer key containing that text also matches. It returns null when the template,
        // its settings, the global list or a match is absent. Any exception, such as a null key in
        // the list, is logged and also yields null.
        try {
            CustomSettings customSettings = TemplateUtils.getCustomSettings(context);
            if (customSettings != null && customSettings.getSettings() != null) {
                List<KeyPair> globalSettings = customSettings.getSettings().getGlobal();
                if (globalSettings != null) {
                    for (KeyPair keyPair : globalSettings) {
                        if (keyPair.getKey().contains("data_roaming")) {
                            return keyPair.getValue();
                        }
                    }
                }
            }
        } catch (Exception exception) {
            Logger.error("KnoxDpcBridgeProvider", "Exception:" + exception);
        }
        return null;
    }

    @Override
    public String getBootDeviceOnChargerDisabledKey() {
        return String.valueOf(DpcParam.BOOT_DEVICE_ON_CHARGER_DISABLED);
    }

    @Override
    public String getPowerOffKey() {
        return String.valueOf(DpcParam.POWER_OFF);
    }

    @Override
    public void applyFeatureFlags(Context context) {
        // Sends the current feature flags to the cloud through the singleton manager.
        FeatureFlagsManager.Companion.getInstance(context).updateFeatureFlagsToCloud();
    }

    @Override
    public String getHideSettingsItemsKey() {
        // A fixed string is used here instead of a DpcParam constant.
        return "hideAndroidSettingsItems";
    }
}
