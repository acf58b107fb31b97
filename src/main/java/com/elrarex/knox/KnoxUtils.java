/*
 * Wraps Knox enterprise and custom device APIs in static helpers that configure a managed device:
 * time, locale, radios, power and boot behavior, kiosk keys and bars, hidden settings, USB default
 * access and battery optimization. activateKnoxLicense reuses a secret cached in the "knoxPrefs"
 * store, or fetches one over HTTP with keys from the shared KnoxDpcBridge. Most setters first need
 * isKnoxSupported, which probes the Knox API, and isKnoxActivated, which only reads the flag
 * written by setLicenseApproved. applyDpcParams applies pending values from the "dpcParamPrefs"
 * store in a fixed order, removing most keys only after their setter succeeds, so failures stay
 * for the next run.
 */
package com.elrarex.knox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.application.UsbDeviceConfig;
import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.custom.SettingsManager;
import com.samsung.android.knox.custom.SystemManager;
import com.samsung.android.knox.datetime.DateTimePolicy;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.elrarex.knox.model.SecretData;
import com.elrarex.knox.model.SecretsResponse;
import com.ralrilin.lazy.HttpClientFactory;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.CommonsUtils;

import app.logging2.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All members are static. The only state is the bridge field and the two preference stores, so
 * every caller in the process shares the same bridge.
 */
public class KnoxUtils {
    /**
     * Supplies the activation and license keys, the preference key names that applyDpcParams
     * reads, and the data roaming value. activateKnoxLicense and applyDpcParams use it without a
     * null check, so it must be set through setDpcBridge before either runs. initKnox and
     * whitelistUsbDeviceForExemptPackages check it first.
     */
    public static KnoxDpcBridge bridge;

    /**
     * Same as activateKnoxLicense with refresh false: a cached secret, when present, is used
     * without any network request.
     */
    public static void activateKnox(final Context context) {
        activateKnoxLicense(context, false);
    }

    /**
     * Once Knox is licensed, applies the pending DPC parameters again, so that those that failed
     * before are retried. Needs the bridge to be set.
     */
    public static void initKnox(final Context context) {
        if (isKnoxSupported() && isKnoxActivated(context) && getDpcBridge() != null) {
            applyDpcParams(context);
        }
    }

    /**
     * Replaces the shared bridge for all callers. Passing null makes initKnox skip applying
     * parameters.
     */
    public static void setDpcBridge(KnoxDpcBridge dpcBridge) {
        KnoxUtils.bridge = dpcBridge;
    }

    public static KnoxDpcBridge getDpcBridge() {
        return KnoxUtils.bridge;
    }

    /**
     * Holds the cached license secret, the "knoxLicenseApproved" flag and the feature flags read
     * by isFeatureEnabled. Pending DPC parameters live in the separate "dpcParamPrefs" store.
     */
    public static SharedDataWrapper getKnoxPrefs(Context context) {
        return PrefsHelper.getPreferences(context, "knoxPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Writes null under "knoxSecret", the value that activateKnoxLicense compares with null before
     * reusing a cached secret.
     */
    public static void clearKnoxSecret(Context context) {
        getKnoxPrefs(context).edit().putString("knoxSecret", null);
    }

    public static void activateKnoxLicense(final Context context, Boolean refresh) {
        // The client is built from the bridge's activation key before the cache is checked, so it
        // is created even when a cached secret makes the request unnecessary. The license key is
        // sent with the request below.
        SecretsApi knoxApi = HttpClientFactory.getClient(bridge.getActivationKey()).create(SecretsApi.class);

        final SharedDataWrapper prefs = getKnoxPrefs(context);

        String knoxSecret = prefs.getStringOrDefault("knoxSecret", null);
        // A stored secret is reused unless refresh is true. Refresh forces a new fetch even when a
        // secret is cached.
        if (knoxSecret != null && !refresh) {
            Logger.info("KnoxUtils", "Already have what we need, requesting Knox activation now");
            // activateLicense starts activation, and this method neither waits for nor reads its
            // outcome. isKnoxActivated depends only on the flag set through setLicenseApproved.
            KnoxEnterpriseLicenseManager.getInstance(context).activateLicense(knoxSecret);
        } else {
            Logger.info("KnoxUtils", "Requesting Knox details from Northwind cloud");
            // Retrofit's enqueue runs the request asynchronously, so this method returns before
            // any secret is stored or activation starts.
            knoxApi.fetchSecrets(bridge.getLicenseKey()).enqueue(new Callback<SecretsResponse>() {
                @Override
                public void onResponse(Call<SecretsResponse> call, Response<SecretsResponse> response) {
                    // A non-success HTTP status, a null body, a null or empty result list and a
                    // transport failure are each only logged. Nothing here retries, so a later
                    // call must ask again.
                    if (response.isSuccessful()) {
                        SecretsResponse secretsResponse = response.body();
                        if (secretsResponse != null) {
                            List<SecretData> secrets = secretsResponse.getResults();
                            if (secrets != null && secrets.size() > 0) {
                                // Only the first result is used. It is cached before activation,
                                // so later calls without refresh skip the network.
                                prefs.edit().putString("knoxSecret", secrets.get(0).getSecret());
                                KnoxEnterpriseLicenseManager.getInstance(context).activateLicense(secrets.get(0).getSecret());
                            } else {
                                Logger.error("KnoxUtils", "API returned no details");
                            }
                        } else {
                            Logger.error("KnoxUtils", "API returned bad Knox details");
                        }
                    } else {
                        Logger.error("KnoxUtils", "Failed to obtain Knox credentials: API returned: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<SecretsResponse> call, Throwable t) {
                    Logger.errorWithThrowable("KnoxUtils", "Failed to obtain Knox credentials", t);
                }
            });
        }
    }

    /**
     * Turns automatic network time on or off through the Knox date-time policy and returns the
     * policy's result. Returns false without Knox licensing or on a SecurityException.
     */
    public static boolean setAutomaticTime(final Context context, boolean autoTime) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            return false;
        }

        DateTimePolicy dateTimePolicy = EnterpriseDeviceManager.getInstance(context).getDateTimePolicy();

        try {
            boolean result = dateTimePolicy.setAutomaticTime(autoTime);
            Logger.debug("KnoxUtils", "setAutomaticTime: enabled: " + autoTime + ", result: " + result);
            return result;
        } catch (SecurityException se) {
            Logger.errorWithThrowable("KnoxUtils", "setAutomaticTime: SecurityException: " , se);
            return false;
        }
    }


    public static void setDateTime(final Context context, long timeInMillis) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            return;
        }

        DateTimePolicy dateTimePolicy = EnterpriseDeviceManager.getInstance(context).getDateTimePolicy();
        // Calendar.getInstance uses the default time zone and locale, so the fields read below are
        // local wall-clock values for timeInMillis.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        Logger.debug("KnoxUtils", "setDateTime: timeInMillis: " + timeInMillis);

        try {
            // Passes day of month, Calendar's zero-based month, year, 24-hour hour and minute,
            // with seconds fixed at 0. For 14:35:52 local time on day 9 of the third month, the
            // call receives day 9, month 2, hour 14, minute 35 and second 0. A SecurityException
            // is only logged, and the caller gets no result.
            dateTimePolicy.setDateTime(cal.get(Calendar.DATE),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE),
                    0);
        } catch (SecurityException se) {
            Logger.errorWithThrowable("KnoxUtils", "setDateTime: SecurityException: " , se);
        }
    }

    /**
     * Switches flight mode through the Knox settings manager, sending 1 for on and 0 for off. Only
     * a SUCCESS result returns true, and only SecurityException is caught.
     */
    public static boolean setFlightModeState(final Context context, final boolean isEnabled) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            Logger.error("KnoxUtils", "setFlightModeState: Failed To Configure Flight Mode State With Knox | Knox Not available");
            return false;
        }

        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SettingsManager settingsManager = customDeviceManager.getSettingsManager();

            int result = settingsManager.setFlightModeState(isEnabled ? 1 : 0);

            if (result == CustomDeviceManager.SUCCESS) {
                Logger.debug("KnoxUtils", "setFlightModeState: New/Changed: " + isEnabled);
                return true;
            }

            Logger.error("KnoxUtils", "setFlightModeState: Failed To change Knox Flight Mode State");
        } catch (SecurityException e) {
            Logger.errorWithThrowable("KnoxUtils", "setFlightModeState: Failed To Configure Knox Flight Mode State: ", e);
        }

        return false;
    }

    /**
     * Maps one of three state names to the integer that SystemManager.setForceAutoShutDownState
     * takes, and reports whether that call returned SUCCESS.
     */
    public static boolean setForceAutoShutdownState(final Context context, final String autoShutdown) {
        int result = -1;
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            return false;
        }

        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SystemManager systemManager = customDeviceManager.getSystemManager();
            Logger.debug("KnoxUtils", "setForceAutoShutdownState: state: " + autoShutdown);

            // "IMMEDIATELY" sends 2, "USB_DETACHED" sends 1 and "NORMAL" sends 0. Any other string
            // makes no Knox call and leaves result at its initial -1.
            switch (autoShutdown) {
                case "IMMEDIATELY":
                    result = systemManager.setForceAutoShutDownState(2);
                    break;
                case "USB_DETACHED":
                    result = systemManager.setForceAutoShutDownState(1);
                    break;
                case "NORMAL":
                    result = systemManager.setForceAutoShutDownState(0);
                    break;
                default:
                    break;
            }

            Logger.debug("KnoxUtils", "setForceAutoShutdownState: result: " + result);
        } catch (SecurityException e) {
            Logger.errorWithThrowable("KnoxUtils", "SecurityException:", e);
        }

        return result == CustomDeviceManager.SUCCESS;
    }

    /**
     * Sends 1 to enable or 0 to disable forced auto start-up and returns whether the call gave
     * SUCCESS. A SecurityException leaves result at its initial -1.
     */
    public static boolean setForceAutoStartUpState(final Context context, final boolean autoStartUp) {
        int result = -1;
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            return false;
        }

        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SystemManager systemManager = customDeviceManager.getSystemManager();
            Logger.debug("KnoxUtils", "setForceAutoStartUpState: state: " + autoStartUp);

            result = systemManager.setForceAutoStartUpState(autoStartUp ? 1 : 0);

            Logger.debug("KnoxUtils", "setForceAutoStartUpState: result: " + result);
        } catch (SecurityException e) {
            Logger.errorWithThrowable("KnoxUtils", "SecurityException:", e);
        }

        return result == CustomDeviceManager.SUCCESS;
    }

    /**
     * Writes the flag that isKnoxActivated reads. Until it is true, most setters here return false
     * without touching Knox, and initKnox applies nothing.
     */
    public static void setLicenseApproved(Context context, boolean licenseApproved) {
        getKnoxPrefs(context).edit().putBoolean("knoxLicenseApproved", licenseApproved);
    }

    /**
     * Allows or blocks OTA upgrades through the restriction policy. Unlike most setters, it checks
     * only isKnoxSupported and not the approval flag, so it calls Knox even while that flag is
     * false. A SecurityException falls through to the final log line and false.
     */
    public static boolean setKnoxUpdatePolicy(final Context context, final boolean autoUpdatePolicy) {
        Logger.debug("KnoxUtils", "setKnoxUpdatePolicy: Modifying OTA updates");

        if (isKnoxSupported()) {
            try {
                RestrictionPolicy restrictionPolicy = EnterpriseDeviceManager.getInstance(context).getRestrictionPolicy();
                boolean updateResult = restrictionPolicy.allowOTAUpgrade(autoUpdatePolicy);

                Logger.error("KnoxUtils", "setKnoxUpdatePolicy: result: " + updateResult);
                return updateResult;
            } catch (SecurityException e) {
                Logger.errorWithThrowable("KnoxUtils", "setKnoxUpdatePolicy: Failed To Configure Updates With Knox Restriction Policy", e);
            }
        }

        Logger.debug("KnoxUtils", "setKnoxUpdatePolicy: Failed To Configure Updates With Knox | KNOX Not available");
        return false;
    }

    /**
     * Returns true only when the settings manager reports SUCCESS. Any other result returns false
     * without a log line, unlike setMobileDataState.
     */
    public static boolean setMobileDataRoamingState(final Context context, final boolean isEnabled) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            Logger.error("KnoxUtils", "setMobileDataRoamingState: Failed To Configure Mobile Data Roaming State With Knox | Knox Not available");
            return false;
        }

        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SettingsManager settingsManager = customDeviceManager.getSettingsManager();

            int result = settingsManager.setMobileDataRoamingState(isEnabled);

            if (result == CustomDeviceManager.SUCCESS) {
                Logger.debug("KnoxUtils", "setMobileDataRoamingState: Is Data Roaming Enabled -> " + isEnabled);
                return true;
            }
        } catch (SecurityException e) {
            Logger.errorWithThrowable("KnoxUtils", "setMobileDataRoamingState: Failed To Configure Knox Mobile Data Roaming State: ", e);
        }

        return false;
    }

    public static boolean setMobileDataState(final Context context, final boolean isEnabled) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            Logger.error("KnoxUtils", "setMobileDataState: Failed To Configure Mobile Data State With Knox | Knox Not available");
            return false;
        }

        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SettingsManager settingsManager = customDeviceManager.getSettingsManager();

            int result = settingsManager.setMobileDataState(isEnabled);

            if (result == CustomDeviceManager.SUCCESS) {
                Logger.debug("KnoxUtils", "setMobileDataState: New/Changed: " + isEnabled);
                return true;
            }

            Logger.error("KnoxUtils", "setMobileDataState: Failed To change Knox Mobile Data State");
        } catch (SecurityException e) {
            Logger.errorWithThrowable("KnoxUtils", "setMobileDataState: Failed To Configure Knox Mobile Data State: ", e);
        }

        return false;
    }

    /**
     * Sends the list of quick panel item ids to the Knox system manager and returns true only on
     * SUCCESS. Any exception, not only SecurityException, is logged and yields false.
     */
    public static boolean setQuickPanelItems(final Context context, List<Integer> quickPanelItems) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            return false;
        }

        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SystemManager systemManager = customDeviceManager.getSystemManager();
            // Edit mode is set to 0 before the item list is sent. The mode read back afterwards is
            // only logged and does not affect the result.
            systemManager.setQuickPanelEditMode(0);

            int result = systemManager.setQuickPanelItems(quickPanelItems);

            Logger.debug("KnoxUtils", "setQuickPanelItems: Quick panel editing is = " + systemManager.getQuickPanelEditMode());

            return result == CustomDeviceManager.SUCCESS;
        } catch (Exception e) {
            Logger.errorWithThrowable("KnoxUtils", "setQuickPanelItems: Exception:", e);
        }

        return false;
    }

    /**
     * Parses a comma-separated list of integer flags into one bitmask and hides those settings
     * items. An empty, null or "-1" input unhides instead.
     */
    public static boolean setSettingsHiddenState(final Context context, String preSplit) {
        int hiddenItems;

        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            return false;
        }

        // The "-1" check compares the whole string, so " -1" with a space goes through parsing
        // instead. It still becomes -1 after trimming and ends on the unhide path.
        if (!TextUtils.isEmpty(preSplit) && !"-1".equals(preSplit)) {
            Logger.info("KnoxUtils", "setSettingsHiddenState: itemsToBeHidden value = " + preSplit);

            hiddenItems = 0;

            try {
                // Each entry is trimmed and ORed in, so "1, 4, 16" gives 1|4|16 = 21, and repeated
                // values change nothing. Any entry of -1 makes the whole mask -1, so "2,-1" also
                // takes the unhide path. An empty middle entry, as in "1,,4", throws
                // NumberFormatException and returns false before Knox is called.
                for (String preSplitNoSpaces : preSplit.split(",")) {
                    hiddenItems |= Integer.parseInt(preSplitNoSpaces.trim());
                }
            } catch (NumberFormatException nfe) {
                Logger.errorWithThrowable("KnoxUtils", "setSettingsHiddenState: ", nfe);
                return false;
            }
        } else {
            Logger.debug("KnoxUtils", "setSettingsHiddenState: itemsToBeHidden is null | -1");
            hiddenItems = -1;
        }

        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SettingsManager settingsManager = customDeviceManager.getSettingsManager();
            int result;

            // For unhiding, false is passed together with the mask that getSettingsHiddenState
            // currently reports, rather than a mask parsed from the input.
            if (hiddenItems == -1) {
                result = settingsManager.setSettingsHiddenState(false, settingsManager.getSettingsHiddenState());
            } else {
                result = settingsManager.setSettingsHiddenState(true, hiddenItems);
            }

            return result == CustomDeviceManager.SUCCESS;
        } catch (Exception e) {
            Logger.errorWithThrowable("KnoxUtils", "setSettingsHiddenState: Exception:", e);
        }

        return false;
    }

    /**
     * Turns stay-awake on or off. On a SecurityException only a plain error line is logged and
     * false is returned.
     */
    public static boolean setStayAwakeState(final Context context, final boolean keepScreenAwake) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            Logger.error("KnoxUtils", "setStayAwakeState: Failed To Make Device Stay Awake With Knox | Knox Not available");
            return false;
        }

        try {
            Logger.debug("KnoxUtils", "setStayAwakeState: Attempting to Set Stay Awake State: " + keepScreenAwake);

            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SettingsManager settingsManager = customDeviceManager.getSettingsManager();

            int result = settingsManager.setStayAwakeState(keepScreenAwake);

            boolean stayAwakeStateResult = result == CustomDeviceManager.SUCCESS;

            Logger.debug("KnoxUtils", "setStayAwakeState: Set Stay Awake State Result: " + stayAwakeStateResult);

            return stayAwakeStateResult;
        } catch (SecurityException e) {
            Logger.error("KnoxUtils", "setStayAwakeState: Failed to Make Device Stay Awake:" + e);
        }

        return false;
    }

    /**
     * Splits a locale string into language and country codes and applies them as the system
     * locale. Returns false when Knox is unavailable, when the string does not give two non-empty
     * parts, or when the settings manager does not return SUCCESS.
     */
    public static boolean setSystemLocale2(final Context context, String locale) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            Logger.debug("KnoxUtils", "setSystemLocale: Failed To Configure System Locale With Knox | Knox Not available");
            return false;
        }

        boolean isLocaleAcceptable = false;

        String languageCode = null;
        String countryCode = null;

        if (!TextUtils.isEmpty(locale)) {
            try {
                // Underscores become hyphens, so "en_us" and "en-US" split the same way.
                // String.split drops trailing empty parts, so "en-" yields one part and is
                // rejected, and "-US" yields an empty language code and is rejected. Parts beyond
                // the second are ignored: "zh-Hant-TW" gives language "zh" and country "Hant".
                String[] localeParts = locale.replace("_", "-").split("-");

                if (localeParts.length > 1) {
                    languageCode = localeParts[0];
                    countryCode = localeParts[1];

                    if (!TextUtils.isEmpty(languageCode) && !TextUtils.isEmpty(countryCode)) {
                        isLocaleAcceptable = true;
                        Logger.debug("KnoxUtils", "setSystemLocale: languageCode: " + languageCode + ", countryCode: " + countryCode);
                    }
                }
            } catch (Exception e) {
                Logger.errorWithThrowable("KnoxUtils", "setSystemLocale: exception from locale: ", e);
            }
        } else {
            Logger.debug("KnoxUtils", "setSystemLocale: locale is null or empty");
        }

        if (isLocaleAcceptable) {
            try {
                CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
                SettingsManager settingsManager = customDeviceManager.getSettingsManager();

                // Only the country is upper-cased; the language code is sent as given. "EN_us"
                // goes out as "EN" and "US", and "zh-Hant-TW" goes out with country "HANT".
                int result = settingsManager.setSystemLocale(languageCode, countryCode.toUpperCase());

                if (result == CustomDeviceManager.SUCCESS) {
                    Logger.debug("KnoxUtils", "setSystemLocale: Successfully changes system locale: " + locale);
                    // On success, an empty string is written under "setSystemLocale" in the
                    // "dpcParamPrefs" store, replacing whatever value was held there.
                    PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE).edit().putString("setSystemLocale", "");
                    return true;
                }

                Logger.debug("KnoxUtils", "setSystemLocale: Failed To change Knox System Locale");
            } catch (Exception e) {
                Logger.errorWithThrowable("KnoxUtils", "setSystemLocale: Failed To Configure Knox System Locale: ", e);
            }
        }

        return false;
    }

    /**
     * Disables automatic time first, then writes the zone only if the policy afterwards reports
     * automatic time off. The zone ID string is passed to Knox unchanged.
     */
    public static boolean setTimeZone(final Context context, String timeZone) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            return false;
        }

        boolean updateTimeZoneResult = false;

        DateTimePolicy dateTimePolicy = EnterpriseDeviceManager.getInstance(context).getDateTimePolicy();

        try {
            // The boolean from setAutomaticTime is ignored, and the getAutomaticTime check below
            // decides whether the zone is written. If automatic time is still on, the result stays
            // false. Automatic time stays off afterwards even when setting the zone fails.
            setAutomaticTime(context, false);

            if (!dateTimePolicy.getAutomaticTime()) {
                updateTimeZoneResult = dateTimePolicy.setTimeZone(timeZone);
            }

            Logger.error("KnoxUtils", "setTimeZone: result: " + updateTimeZoneResult);
        } catch (SecurityException se) {
            Logger.errorWithThrowable("KnoxUtils", "SecurityException: ", se);
        }

        return updateTimeZoneResult;
    }

    /**
     * Starts from the JVM default zone ID and replaces it with the zone Knox reports when Knox is
     * supported and approved. On a SecurityException the default is kept.
     */
    public static String getTimeZone(final Context context) {
        String timeZone = TimeZone.getDefault().getID();

        if (isKnoxSupported() && isKnoxActivated(context)) {
            DateTimePolicy dateTimePolicy = EnterpriseDeviceManager.getInstance(context).getDateTimePolicy();

            try {
                timeZone = dateTimePolicy.getTimeZone();
                Logger.error("KnoxUtils", "getTimeZone: result: " + timeZone);
            } catch (SecurityException se) {
                Logger.errorWithThrowable("KnoxUtils", "SecurityException: ", se);
            }
        }

        return timeZone;
    }

    /**
     * Adds USB devices to a package's default-access list by merging them with the devices Knox
     * already lists for that package, then sending the combined list.
     */
    public static boolean whitelistUsbDevices(final Context context, String packageName, List<UsbDeviceConfig> usbDeviceConfigList) {

        // The empty check runs before the Knox gate, so an empty name is rejected even on devices
        // without Knox.
        if (packageName.isEmpty()) {
            Logger.error("KnoxUtils", "whitelistUSBDevices: Cannot whitelist devices, given Package was empty");
            return false;
        }

        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            Logger.error("KnoxUtils", "whitelistUSBDevices: Failed To Whitelist USB Devices With Knox | Knox Not available");
            return false;
        }

        try {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            ApplicationPolicy appPolicy = edm.getApplicationPolicy();
            // Existing entries are appended to the caller's list, so that list must be modifiable
            // and is changed for the caller. A device that is already listed appears twice in what
            // is sent.
            usbDeviceConfigList.addAll(appPolicy.getUsbDevicesForDefaultAccess(packageName));
            return appPolicy.addUsbDevicesForDefaultAccess(packageName, usbDeviceConfigList);
        } catch (SecurityException securityException) {
            Logger.error("KnoxUtils", "SecurityException: " + securityException);
        }

        return false;
    }

    /**
     * The target package is read from "dpcParamPrefs" under the key given by the bridge's
     * getWhitelistUsbDevicePackageKey(). Returns false when the bridge, the key or the package is missing.
     */
    public static boolean whitelistUsbDeviceForExemptPackages(final Context context, UsbDevice usbDevice) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            return false;
        }

        boolean whitelistResult = false;

        Logger.debug("KnoxUtils", String.format("whitelistUsbDeviceForExemptPackages: Attempting to whitelist usb device (Product Id: %s, Vendor Id: %s): "
                    , usbDevice.getProductId(), usbDevice.getVendorId()));

        SharedDataWrapper dpcParamPrefs = PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE);
        KnoxDpcBridge bridge = getDpcBridge();
        if (bridge != null) {
            String whiteListKey = bridge.getWhitelistUsbDevicePackageKey();
            if (dpcParamPrefs.contains(whiteListKey)) {
                String packageName = dpcParamPrefs.getString(whiteListKey);

                if (!packageName.isEmpty()) {
                    Logger.debug("KnoxUtils", "whitelistUsbDeviceForExemptPackages: Attempting to whitelist usb device for: " + packageName);

                    List<UsbDeviceConfig> usbDeviceConfigList = new ArrayList<>();
                    // Only this one device is built here. whitelistUsbDevices then merges it with
                    // the package's existing entries, and its result becomes this method's result.
                    usbDeviceConfigList.add(createUsbDeviceConfig(usbDevice.getProductId(), usbDevice.getVendorId()));
                    whitelistResult = whitelistUsbDevices(context, packageName, usbDeviceConfigList);
                } else {
                    Logger.debug("KnoxUtils", "whitelistUsbDeviceForExemptPackages: no given package to whitelist device for");
                }

                Logger.debug("KnoxUtils", "whitelistUsbDeviceForExemptPackages: Result: " + whitelistResult);
            } else {
                Logger.debug("KnoxUtils", "whitelistUsbDeviceForExemptPackages: no packages to whitelist device for");
            }
        } else {
            Logger.debug("KnoxUtils", "whitelistUsbDeviceForExemptPackages: knox dpc bridge not set");
        }

        return whitelistResult;
    }

    /**
     * Sets the kiosk edge screen flag, passing a fixed first argument of 31, and returns the kiosk
     * call's result. Any exception yields false.
     */
    public static boolean allowEdgeScreen(final Context context, final boolean isAllowed) {
        Logger.debug("KnoxUtils", "allowEdgeScreen: Allowed: " + isAllowed);

        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            Logger.error("KnoxUtils", "allowEdgeScreen: Failed To Configure Knox Edge Screen | Knox Not available");
            return false;
        }

        try {
            EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
            KioskMode kioskMode = enterpriseDeviceManager.getKioskMode();
            boolean result = kioskMode.allowEdgeScreen(31, isAllowed);
            Logger.debug("KnoxUtils", "allowEdgeScreen: result: " + result);
            return result;
        } catch (Exception e) {
            Logger.errorWithThrowable("KnoxUtils", "allowEdgeScreen: Failed To Configure Knox Edge Screen: ", e);
        }

        return false;
    }

    /**
     * The return value is only the set call's result; the follow-up isFactoryResetAllowed query
     * affects logging only.
     */
    public static boolean allowFactoryReset2(final Context context, final boolean isAllowed) {
        Logger.debug("KnoxUtils", "allowFactoryReset: Hard/Soft Factory Reset Allowed: " + isAllowed);

        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            Logger.error("KnoxUtils", "allowFactoryReset: Failed To Configure Updates With Knox | Knox Not available");
            return false;
        }

        try {
            RestrictionPolicy restrictionPolicy = EnterpriseDeviceManager.getInstance(context).getRestrictionPolicy();
            boolean result = restrictionPolicy.allowFactoryReset(isAllowed);

            if (!result) {
                Logger.error("KnoxUtils", "allowFactoryReset: Failed To change restriction policy API");
            } else if (result && isFactoryResetAllowed(context)) {
                Logger.debug("KnoxUtils", "allowFactoryReset: User is allowed to Hard/Soft Factory Reset");
            } else {
                Logger.debug("KnoxUtils", "allowFactoryReset: User is NOT allowed to Hard/Soft Factory Reset");
            }

            return result;
        } catch (SecurityException e) {
            Logger.errorWithThrowable("KnoxUtils", "allowFactoryReset: Failed To Configure Knox Factory Reset Options: ", e);
        }

        return false;
    }

    /**
     * Asks kiosk mode to allow or block the given hardware key codes. Returns true only when the
     * returned list holds every requested code.
     */
    public static boolean allowHardwareKeys(final Context context, List<Integer> keyCodes, final boolean isAllowed) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            return false;
        }

        boolean result = false;
        EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
        KioskMode kioskMode = enterpriseDeviceManager.getKioskMode();
        // Starts empty, so a SecurityException leaves a non-null list, and the check below then
        // fails for any non-empty request.
        List<Integer> allowedKeys = new ArrayList<>();
        try {
            allowedKeys = kioskMode.allowHardwareKeys(keyCodes, isAllowed);
            Logger.debug("KnoxUtils", "allowHardwareKeys: Keys with " + isAllowed + " state: " + allowedKeys);
        } catch (SecurityException e) {
            Logger.warnWithThrowable("KnoxUtils", "allowHardwareKeys: SecurityException: " , e);
        }

        // containsAll ignores order and duplicates, so requesting [k, k] succeeds if k is returned
        // once. An empty keyCodes list passes whenever the returned list is not null, even after a
        // SecurityException.
        if (allowedKeys != null && allowedKeys.containsAll(keyCodes)) {
            result = true;
        }

        return result;
    }

    /**
     * Blocks or allows only the power key, KeyEvent.KEYCODE_POWER, through allowHardwareKeys,
     * which repeats the Knox gate.
     */
    public static boolean allowPowerOff(final Context context, final boolean isAllowed) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            return false;
        }

        List<Integer> hardwareKeys = new ArrayList<>();
        hardwareKeys.add(KeyEvent.KEYCODE_POWER);

        return allowHardwareKeys(context, hardwareKeys, isAllowed);
    }

    /**
     * Toggles whether settings can be changed, through the restriction policy. It acts only on
     * Android O (API 26) or lower; on newer releases it returns without any call or log line.
     */
    public static void allowQuickPanelSettings(final Context context, final boolean enable) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            Logger.error("KnoxUtils", "allowQuickPanelSettings: Failed To Configure System Settings With Knox | Knox Not available");
            return;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            Logger.debug("KnoxUtils", "allowQuickPanelSettings: Android O or lower");

            try {
                EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
                RestrictionPolicy restrictionPolicy = enterpriseDeviceManager.getRestrictionPolicy();

                boolean settingsChangesAllowed = restrictionPolicy.allowSettingsChanges(enable);

                if (settingsChangesAllowed)
                    Logger.debug("KnoxUtils", "allowQuickPanelSettings: Android O or lower: New/Changed: " + (enable ? "enabled" : "disabled"));
                else
                    Logger.error("KnoxUtils", "allowQuickPanelSettings: Failed To change restriction policy API");
            } catch (SecurityException e) {
                Logger.errorWithThrowable("KnoxUtils", "allowQuickPanelSettings: Failed To Configure Knox System Settings in Quick Panel: ", e);
            }
        }
    }

    /**
     * Asks Knox to clear the package's default-access USB device list and returns Knox's result.
     * The empty-name check runs before the Knox gate.
     */
    public static boolean clearUsbDeviceWhitelistForPackage(final Context context, String packageName) {

        if (packageName.isEmpty()) {
            Logger.error("KnoxUtils", String.format("clearUsbDeviceWhitelistForPackage: cannot clear whitelist for empty package"));
            return false;
        }

        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            Logger.error("KnoxUtils", String.format("clearUsbDeviceWhitelistForPackage: Failed To Clear Whitelisted USB Devices For Specified Package (%s) With Knox | Knox Not available", packageName));
            return false;
        }

        try {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            ApplicationPolicy appPolicy = edm.getApplicationPolicy();
            return appPolicy.clearUsbDevicesForDefaultAccess(packageName);
        } catch (SecurityException securityException) {
            Logger.error("KnoxUtils", "SecurityException: " + securityException);
        }

        return false;
    }

    /**
     * Adds this app to the Knox battery optimization whitelist, identified by its package name and
     * first signing signature. Requires API 20 (KITKAT_WATCH) or higher plus the Knox gate;
     * otherwise only the reasons are logged.
     */
    public static void disableDozeForDpc(final Context context) {
        int sdkVersion = CommonsUtils.getSdkVersion();

        if (sdkVersion >= Build.VERSION_CODES.KITKAT_WATCH && isKnoxSupported() && isKnoxActivated(context)) {
            try {
                String packageName = context.getPackageName();
                Logger.debug("KnoxUtils", "disableDozeWithKnox: removing DPC from Doze mode");

                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                ApplicationPolicy applicationPolicy = edm.getApplicationPolicy();

                List<String> whiteListedPackages = applicationPolicy.getPackagesFromBatteryOptimizationWhiteList();

                // Returns early when the package is already listed, so repeated calls make no
                // second add request. A null list falls through to adding.
                if (whiteListedPackages != null && whiteListedPackages.contains(packageName)) {
                    Logger.debug("KnoxUtils", "disableDozeWithKnox: DPC is already whitelisted for Doze mode, returning.");
                    return;
                }

                PackageManager packageManager = context.getPackageManager();
                // GET_SIGNATURES fills packageInfo.signatures. A NameNotFoundException for the
                // app's own package is caught together with SecurityException.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

                if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                    // Only the first signature goes into the AppIdentity. The result is logged as
                    // success only when it equals ApplicationPolicy.ERROR_NONE, and nothing is
                    // returned to the caller.
                    int result = applicationPolicy.addPackageToBatteryOptimizationWhiteList(createAppIdentity(packageName, packageInfo.signatures[0]));
                    Logger.debug("KnoxUtils", "disableDozeWithKnox: Result: " + result);
                    Logger.debug("KnoxUtils", "disableDozeWithKnox: Result: " + (result == ApplicationPolicy.ERROR_NONE ? "Success" : "Failure"));
                } else {
                    Logger.debug("KnoxUtils", "disableDozeWithKnox: no signatures found for DPC");
                }
            } catch (SecurityException | PackageManager.NameNotFoundException e) {
                Logger.errorWithThrowable("KnoxUtils", "disableDozeWithKnox: Exception: " , e);
            }
        } else {
            Logger.debug("KnoxUtils", "disableDozeWithKnox: Can't Disable Doze mode for DPC");
            Logger.debug("KnoxUtils", "disableDozeWithKnox: SDK Check: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH));
            Logger.debug("KnoxUtils", "disableDozeWithKnox: Knox Supported: " + isKnoxSupported());
            Logger.debug("KnoxUtils", "disableDozeWithKnox: Knox Activated: " + isKnoxActivated(context));
        }
    }

    /**
     * Signature.toCharsString renders the signature bytes as a hex string, which AppIdentity takes
     * along with the package name.
     */
    public static AppIdentity createAppIdentity(String packageName, android.content.pm.Signature signature) {
        return new AppIdentity(packageName, signature.toCharsString());
    }

    /**
     * Turns USB debugging on or off through the Knox restriction policy. False when Knox is not
     * licensed or the policy refuses.
     */
    public static boolean setDebugMode(final Context context, final boolean enable) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            return false;
        }
        try {
            return EnterpriseDeviceManager.getInstance(context).getRestrictionPolicy().setUsbDebuggingEnabled(enable);
        } catch (SecurityException e) {
            Logger.errorWithThrowable("KnoxUtils", "setDebugMode: Failed to set USB debugging", e);
            return false;
        }
    }

    /**
     * Whether the feature flag stored under featureKey in the Knox preferences is on.
     */
    public static boolean isFeatureEnabled(final Context context, String featureKey) {
        return getKnoxPrefs(context).getBooleanOrDefault(featureKey, false);
    }

    /**
     * Reads only the stored approval flag and never asks the license manager. It stays false after
     * activateLicense until setLicenseApproved(true) is called, and stays true until the flag is
     * written false.
     */
    public static boolean isKnoxActivated(final Context context) {
        return getKnoxPrefs(context).getBooleanOrDefault("knoxLicenseApproved", false);
    }

    public static boolean isKnoxSupported() {
        boolean isSupported = false;

        try {
            // Calling the static getAPILevel serves as a probe. Without the Knox classes, the JVM
            // throws an Error such as NoClassDefFoundError, and catching Throwable covers Errors
            // as well as Exceptions. The result is not cached, so each setter probes again.
            EnterpriseDeviceManager.getAPILevel();
            isSupported = true;
        } catch (Throwable ignored) {
        }

        return isSupported;
    }

    /**
     * Requires a non-null bridge, since every key name but "TIME_ZONE" comes from it. Steps run in
     * a fixed order and each handles its own failure, so one failed item does not stop the rest.
     * Most steps remove their key only on success, leaving it for the next call.
     */
    public static void applyDpcParams(final Context context) {
        SharedDataWrapper dpcParamPrefs = PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE);

        applyTimeZone(dpcParamPrefs, context);

        applyAllowPowerOff(dpcParamPrefs, context, getDpcBridge().getAllowPowerOffKey());

        // Power-down comes third. If powerOff takes the device down before this method finishes,
        // the later entries wait for the next run.
        applyPowerDown(dpcParamPrefs, context, getDpcBridge().getPowerOffKey());

        applyBootDeviceOnChargerDisabled(dpcParamPrefs, context, getDpcBridge().getBootDeviceOnChargerDisabledKey());

        applyShutDownDeviceState(dpcParamPrefs, context, getDpcBridge().getShutdownDeviceStateKey());

        applyQuickPanelItems(dpcParamPrefs, context, getDpcBridge().getQuickPanelItemsKey());

        // Data roaming is taken from the bridge, not from the pending store, and nothing is
        // removed, so it is applied on every call. "1" enables roaming, and any other non-null
        // value, such as "0" or "true", disables it.
        String dataRoaming = getDpcBridge().getDataRoamingSetting(context);
        if (dataRoaming != null) {
            setMobileDataRoamingState(context, dataRoaming.equals("1"));
        }

        applyHideLockscreenShortcuts(dpcParamPrefs, context, getDpcBridge().getHideLockscreenShortcutsKey());

        applyAllowEdgeScreen(dpcParamPrefs, context, getDpcBridge().getAllowEdgeScreenKey());

        applyUsbDeviceWhitelist(dpcParamPrefs, context, getDpcBridge().getWhitelistUsbDeviceKey());

        applyClearUsbDeviceWhitelist(dpcParamPrefs, context, getDpcBridge().getClearWhitelistUsbDevicePackageKey());

        applySettingsItems(dpcParamPrefs, context, getDpcBridge().getHideSettingsItemsKey());
    }

    /**
     * Uses the fixed key "TIME_ZONE" instead of one from the bridge. The key is removed only when
     * setTimeZone returns true, so a zone that Knox rejects stays and is retried each run.
     */
    public static void applyTimeZone(SharedDataWrapper dpcParamPrefs, final Context context) {
        if (dpcParamPrefs.contains("TIME_ZONE")) {
            String timeZone = dpcParamPrefs.getString("TIME_ZONE");

            boolean result = setTimeZone(context, timeZone);
            if (result)
                dpcParamPrefs.edit().remove("TIME_ZONE");

            Logger.info("KnoxUtils", "removingTimeZone: KnoxUtils setTimeZone Result: " + result);
        }
    }

    /**
     * The stored boolean goes straight to allowPowerOff: true allows the power key, false blocks
     * it.
     */
    public static void applyAllowPowerOff(SharedDataWrapper dpcParamPrefs, final Context context, String key) {
        if (dpcParamPrefs.contains(key)) {

            boolean result = allowPowerOff(context, dpcParamPrefs.getBoolean(key));
            if (result)
                dpcParamPrefs.edit().remove(key);

            Logger.info("KnoxUtils", "removingAllowPowerOff: KnoxUtils AllowPowerOff Result: " + result);
        }
    }

    /**
     * The key is removed before powering off, so the request is consumed even when its value is
     * false or powerOff fails.
     */
    public static void applyPowerDown(SharedDataWrapper dpcParamPrefs, final Context context, String key) {
        if (dpcParamPrefs.contains(key)) {
            Logger.info("KnoxUtils", "removingPowerDown: Processing KnoxUtils PowerDown");

            boolean isPowerDown = dpcParamPrefs.getBoolean(key);

            dpcParamPrefs.edit().remove(key);

            if (isPowerDown)
                powerOff(context);
        }
    }

    /**
     * Returns true as soon as SystemManager.powerOff returns without a SecurityException. It does
     * not confirm that the device actually shut down.
     */
    public static boolean powerOff(final Context context) {
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            Logger.debug("KnoxUtils", "powerOff: Knox not supported or activated");
            return false;
        }

        try {
            CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
            SystemManager systemManager = customDeviceManager.getSystemManager();

            systemManager.powerOff();

            Logger.debug("KnoxUtils", "powerOff: Knox PowerOff called");

            return true;
        } catch (SecurityException se) {
            Logger.warnWithThrowable("KnoxUtils", "powerOff: SecurityException:", se);
        }

        return false;
    }

    public static void applyBootDeviceOnChargerDisabled(SharedDataWrapper dpcParamPrefs, final Context context, String key) {
        if (dpcParamPrefs.contains(key)) {
            // The stored boolean is inverted before the call. Stored true sends
            // setForceAutoStartUpState(false), which passes 0, and stored false ends up passing 1.
            boolean result = setForceAutoStartUpState(context, !dpcParamPrefs.getBoolean(key));
            if (result)
                dpcParamPrefs.edit().remove(key);

            Logger.info("KnoxUtils", "removingBootDeviceOnChargerDisabled: KnoxUtils setForceAutoStartUpState Result: " + result);

        }
    }

    public static void applyShutDownDeviceState(SharedDataWrapper dpcParamPrefs, final Context context, String key) {
        if (dpcParamPrefs.contains(key)) {
            String autoShutdownState = dpcParamPrefs.getString(key);
            // "IMMEDIATELY" is removed before the call, so a stored value is acted on at most once
            // even when the call fails. "USB_DETACHED" and "NORMAL" are removed only after
            // SUCCESS, and any other string stays and is retried on each run.
            if ("IMMEDIATELY".equals(autoShutdownState)) {
                dpcParamPrefs.edit().remove(key);
            }
            boolean result = setForceAutoShutdownState(context, autoShutdownState);
            if (result)
                dpcParamPrefs.edit().remove(key);

            Logger.info("KnoxUtils", "removingShutDownDeviceState: KnoxUtils setForceAutoShutDownState Result: " + result);
        }
    }

    /**
     * Parses comma-separated quick panel item ids and sends them only on Android O (API 26) or
     * lower. On newer releases the key is left in place untouched.
     */
    public static void applyQuickPanelItems(SharedDataWrapper dpcParamPrefs, final Context context, String key) {
        if (dpcParamPrefs.contains(key)) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                String quickPanelItemsString = dpcParamPrefs.getString(key);
                if (quickPanelItemsString == null) {
                    Logger.debug("KnoxUtils", "removingQuickPanelItems: quickPanelItemsString is null");
                    return;
                } else {
                    Logger.info("KnoxUtils", "removingQuickPanelItems: quickPanelItems value = " + dpcParamPrefs.getString(key));
                }

                // " 1, 2,3" becomes [1, 2, 3] after trimming. A null value, or any entry that
                // fails to parse, returns early and keeps the key, so the same value fails again
                // on every run.
                String[] array = dpcParamPrefs.getString(key).split(",");
                List<Integer> items;

                try {
                    items = new ArrayList<>();

                    for (String s : array) {
                        items.add(Integer.valueOf(s.trim()));
                    }
                } catch (NumberFormatException nfe) {
                    Logger.errorWithThrowable("KnoxUtils", "removingQuickPanelItems: ", nfe);
                    return;
                }

                boolean result = setQuickPanelItems(context, items);
                Logger.info("KnoxUtils", "removingQuickPanelItems: setQuickPanelItems Result: " + result);
                if (result)
                    dpcParamPrefs.edit().remove(key);
            }

        }
    }

    /**
     * Sends the flag with a fixed item value of 64 to setLockScreenHiddenItems and returns true
     * only on SUCCESS. Without Knox it logs and falls through to false.
     */
    public static boolean hideLockscreenShortcuts(Context context, boolean isEnabled) {
        Logger.debug("KnoxUtils", "hideLockscreenShortcuts: " + isEnabled);

        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            Logger.error("KnoxUtils", "hideLockscreenShortcuts: Failed To Configure Knox Lockscreen Shortcuts | Knox Not available");
        } else {
            try {
                CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
                SystemManager systemManager = customDeviceManager.getSystemManager();

                int result = systemManager.setLockScreenHiddenItems(isEnabled, 64);
                if (result != CustomDeviceManager.SUCCESS) {
                    Logger.debug("KnoxUtils", "hideLockscreenShortcuts: Execution Failed!");
                    return false;
                } else {
                    Logger.debug("KnoxUtils", "hideLockscreenShortcuts: Successfully Executed!");
                    return true;
                }

            } catch (SecurityException e) {
                Logger.errorWithThrowable("KnoxUtils", "hideLockscreenShortcuts: Failed To Configure Knox Lockscreen Shortcuts: ", e);
                return false;
            }
        }

        return false;
    }

    public static void applyHideLockscreenShortcuts(SharedDataWrapper dpcParamPrefs, final Context context, String key) {
        if (dpcParamPrefs.contains(key)) {
            boolean result = hideLockscreenShortcuts(context, dpcParamPrefs.getBoolean(key));
            if (result)
                dpcParamPrefs.edit().remove(key);

            Logger.info("KnoxUtils", "removingHideLockscreenShortcuts: KnoxUtils HideLockscreenShortcuts Result: " + result);
        }
    }

    public static void applyAllowEdgeScreen(SharedDataWrapper dpcParamPrefs, final Context context, String key) {
        if (dpcParamPrefs.contains(key)) {
            boolean result = allowEdgeScreen(context, dpcParamPrefs.getBoolean(key));
            if (result)
                dpcParamPrefs.edit().remove(key);

            Logger.info("KnoxUtils", "removingAllowEdgeScreen: KnoxUtils AllowEdgeScreen Result: " + result);
        }
    }

    /**
     * Reads a JSON array of device entries, groups them by package and whitelists each group. The
     * key is removed only when every group succeeds.
     */
    public static void applyUsbDeviceWhitelist(SharedDataWrapper dpcParamPrefs, final Context context, String key) {
        if (dpcParamPrefs.contains(key)) {
            String usbDeviceWhitelist = dpcParamPrefs.getString(key);
            if (usbDeviceWhitelist == null) {
                Logger.debug("KnoxUtils", "removingUSBDeviceWhitelist: usbDeviceWhitelist is null");
                return;
            } else {
                Logger.info("KnoxUtils", "removingUSBDeviceWhitelist: usbDeviceWhitelist value = " + dpcParamPrefs.getString(key));
            }

            Map<String, List<UsbDeviceConfig>> whitelistDevicesMap = new HashMap<>();

            try {
                // Each element needs "packageName", "productId" and "vendorId". For example,
                // [{"packageName":"p","productId":1,"vendorId":2},{"packageName":"p","productId":3,"vendorId":4}]
                // yields one entry p with configs (1,2) and (3,4).
                JSONArray whitelistDevices = new JSONArray(dpcParamPrefs.getString(key));
                for (int i = 0; i < whitelistDevices.length(); i++) {
                    JSONObject object = whitelistDevices.getJSONObject(i);
                    String packageName = object.getString("packageName");

                    List<UsbDeviceConfig> curDeviceList;
                    if (whitelistDevicesMap.get(packageName) != null)
                        curDeviceList = whitelistDevicesMap.get(packageName);
                    else
                        curDeviceList = new ArrayList<>();
                    curDeviceList.add(createUsbDeviceConfig(object.getInt("productId"), object.getInt("vendorId")));
                    whitelistDevicesMap.put(packageName, curDeviceList);
                }
            } catch (JSONException e) {
                // A JSONException stops parsing but keeps what was read so far, and those entries
                // are still applied. If the text is not a JSON array at all, the map stays empty,
                // the flag below stays true and the key is removed.
                Logger.error("KnoxUtils", "removingUSBDeviceWhitelist: JSONException: " + e);
            }

            boolean whiteListedAllDevices = true;

            for (String packageName : whitelistDevicesMap.keySet()) {
                List<UsbDeviceConfig> devices = whitelistDevicesMap.get(packageName);

                // Once one package fails, the && short-circuits and whitelistUsbDevices is not
                // called for any remaining package. Since HashMap order is unspecified, which
                // packages get skipped can vary from run to run.
                if (!(whiteListedAllDevices && whitelistUsbDevices(context, packageName, devices))) {
                    whiteListedAllDevices = false;
                }
            }

            Logger.info("KnoxUtils", "removingUSBDeviceWhitelist: whitelistUSBDevice Result: " + whiteListedAllDevices);

            // An empty array also counts as fully whitelisted, so its key is removed.
            if (whiteListedAllDevices)
                dpcParamPrefs.edit().remove(key);
        }
    }

    /**
     * Clears the USB whitelist of the package named by the stored value. A null or empty value
     * returns early and keeps the key.
     */
    public static void applyClearUsbDeviceWhitelist(SharedDataWrapper dpcParamPrefs, final Context context, String key) {
        if (dpcParamPrefs.contains(key)) {
            String clearWhitelistUsbDevicePackage = dpcParamPrefs.getString(key);
            if (clearWhitelistUsbDevicePackage == null || clearWhitelistUsbDevicePackage.isEmpty()) {
                Logger.debug("KnoxUtils", "removingClearUSBDeviceWhitelist: clearWhitelistUsbDevicePackage is null");
                return;
            }

            Logger.info("KnoxUtils", "removingUSBDeviceWhitelist: usbDeviceWhitelist value = " + dpcParamPrefs.getString(key));
            boolean result = clearUsbDeviceWhitelistForPackage(context, dpcParamPrefs.getString(key));
            Logger.info("KnoxUtils", "removingClearWhitelistUSBDevicePackage: clearUsbDeviceWhitelistForPackage Result: " + result);
            if (result) {
                dpcParamPrefs.edit().remove(key);
            }
        }
    }

    /**
     * Forwards the stored string unparsed. setSettingsHiddenState treats an empty value or "-1" as
     * unhide, and a malformed list returns false, which keeps the key.
     */
    public static void applySettingsItems(SharedDataWrapper dpcParamPrefs, final Context context, String key) {
        if (dpcParamPrefs.contains(key)) {
            boolean result = setSettingsHiddenState(context, dpcParamPrefs.getString(key));
            Logger.info("KnoxUtils", "removingSettingsItems: setSettingsHiddenState Result: " + result);
            if (result)
                dpcParamPrefs.edit().remove(key);
        }
    }

    /**
     * Has no Knox gate of its own. In this class it is called only from allowFactoryReset2, after
     * that method's gate and a successful set.
     */
    public static boolean isFactoryResetAllowed(Context context) {
        EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
        RestrictionPolicy restrictionPolicy = enterpriseDeviceManager.getRestrictionPolicy();
        return restrictionPolicy.isFactoryResetAllowed();
    }

    /**
     * Performs no Knox availability check, like isFactoryResetAllowed.
     */
    public static boolean isNavigationBarHidden(Context context) {
        EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
        KioskMode kioskMode = enterpriseDeviceManager.getKioskMode();
        return kioskMode.isNavigationBarHidden();
    }

    /**
     * Returns the hide call's result; isNavigationBarHidden is queried only to pick the log line.
     */
    public static boolean hideNavigationBar2(Context context, boolean hide) {
        Logger.debug("KnoxUtils", "hideNavigationBar: Hide the device navigation bar: " + hide);
        if (!isKnoxSupported() || !isKnoxActivated(context)) {
            Logger.error("KnoxUtils", "hideNavigationBar: Failed To Configure Updates With Knox | Knox Not available");
            return false;
        }

        try {
            EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
            KioskMode kiosk = enterpriseDeviceManager.getKioskMode();
            boolean result = kiosk.hideNavigationBar(hide);

            if (!result) {
                Logger.error("KnoxUtils", "hideNavigationBar: Failed To show/hide navigation bar");
            } else if (result && isNavigationBarHidden(context)) {
                Logger.debug("KnoxUtils", "hideNavigationBar: Navigation Bar Hidden");
            } else {
                Logger.debug("KnoxUtils", "hideNavigationBar: Navigation Bar Showing");
            }

            return result;
        } catch (SecurityException e) {
            Logger.errorWithThrowable("KnoxUtils", "hideNavigationBar: Failed To Configure Knox Navigation Bar Options: ", e);
        }

        return false;
    }

    /**
     * Builds a UsbDeviceConfig holding only product and vendor ids. Both the single-device path
     * and the JSON whitelist path use it.
     */
    public static UsbDeviceConfig createUsbDeviceConfig(int productId, int vendorId) {
        UsbDeviceConfig config = new UsbDeviceConfig();
        config.productId = productId;
        config.vendorId = vendorId;
        return config;
    }
}
