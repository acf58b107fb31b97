package io.selvarex.commons;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Surface;

import com.ralrilin.elrarex.models.ADBInfo;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.provisioning_models.ProvisionConstants;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.ExtensionsKt;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.logging2.Logger;

import org.spongycastle.util.IPAddress;

/**
 * Static helpers for device state, stored preferences and network details.
 */
public class CommonsUtils {
    private static final String TAG = "CommonsUtils";

    public enum ResultCode {
        SUCCESS,
        REBOOT_REQUIRED,
        FAILURE
    }

    public static boolean isDisabled() {
        return false;
    }

    /**
     * From API 23 this lists every matching address of the active network. Before that, an
     * interface scan gives at most one address.
     */
    public static List<String> getIpAddresses(Context context, boolean ipv4) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getIpAddressesFromNetwork(context, ipv4);
        }
        // An empty string from the interface scan means no address, so the list is empty.
        return !TextUtils.isEmpty(getLocalIpAddress(ipv4)) ? new ArrayList<>(Collections.singleton(getLocalIpAddress(ipv4))) : new ArrayList<>();
    }

    private static List<String> getIpAddressesFromNetwork(Context context, boolean ipv4) {
        // Only the active network is read; with no active network the result is an empty list.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return new ArrayList<>();
        }
        List<LinkAddress> linkAddresses = null;
        // Link properties can be null for the network. That case, or a network with no addresses,
        // gives an empty list.
        if (connectivityManager.getLinkProperties(network) != null) {
            linkAddresses = connectivityManager.getLinkProperties(network).getLinkAddresses();
        }

        if (linkAddresses == null || linkAddresses.isEmpty()) {
            return new ArrayList<>();
        }

        ArrayList<String> addresses = new ArrayList<>();
        if (ipv4) {
            for (LinkAddress linkAddress : linkAddresses) {
                // Loopback addresses are never reported. The ipv4 flag picks IPv4 or IPv6 by
                // address class.
                if (!linkAddress.getAddress().isLoopbackAddress()) {
                    if (linkAddress.getAddress() instanceof Inet4Address) {
                        addresses.add(linkAddress.getAddress().getHostAddress());
                    }
                }
            }
        } else {
            for (LinkAddress linkAddress : linkAddresses) {
                if (!linkAddress.getAddress().isLoopbackAddress()) {
                    if (linkAddress.getAddress() instanceof Inet6Address) {
                        addresses.add(linkAddress.getAddress().getHostAddress());
                    }
                }
            }
        }
        return addresses;
    }

    public static Long getLastDeviceStatusUpdateTime(Context context) {
        Long lastDeviceStatusUpdateTime = PrefsHelper.getPreferences(context, "lastDeviceStatusUpdateTimePref", Context.MODE_PRIVATE).getLongOrDefault("lastDeviceStatusUpdateTime", 0L);
        // Stored 0 is the "never written" default and maps to null, so a real time of 0 also reads
        // as null.
        return lastDeviceStatusUpdateTime == 0L ? null : lastDeviceStatusUpdateTime;
    }

    /**
     * Returns null instead of throwing for null, empty, non-numeric or out-of-range text, such as
     * "9223372036854775808".
     */
    public static Long getLongFromString(String longParamString) {
        if (TextUtils.isEmpty(longParamString)) {
            Logger.error(TAG, "getLongFromString: longParamString = " + longParamString);
            return null;
        }
        try {
            return Long.parseLong(longParamString);
        }
        catch (NumberFormatException numberFormatException) {
            Logger.error(TAG, "getLongFromString: Failed to parse String to Long");
            return null;
        }
    }

    /**
     * Returns -3 when the package or its metadata is missing. A key absent from existing metadata
     * gives Bundle.getInt's default, 0.
     */
    public static int getMetaDataInt(Context context, String packageName, String metaDataKey) {
        try {
            PackageManager packageManager = context.getPackageManager();
            android.content.pm.ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;

            if (metaData != null) {
                return metaData.getInt(metaDataKey);

            }
            else {
                Logger.error(TAG, "getMetaDataValue: metadata not found");
                return -3;
            }

        }
        catch (PackageManager.NameNotFoundException pnfe) {
            Logger.errorWithThrowable(TAG, "getMetaDataValue: supervisor not found", pnfe);
            return -3;
        }
    }

    public static String getNetworkGeneration(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            // Any radio type not listed here, or no telephony service, gives null.
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G LTE";
                default:
                    return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Computes the error message of the given error.
     * If the error message generated is empty, a default message is returned.
     *
     * @param t  The error thrown.
     * @param defaultMessage The message to return by default.
     * @return The error message.
     */
    public static String getErrorMessage(Throwable t, String defaultMessage) {
        // Tries the localized message, then the plain message, then the default. The default is
        // returned as given, even when empty or null.
        String exceptionMessage = t.getLocalizedMessage();
        if (TextUtils.isEmpty(exceptionMessage)) {
            exceptionMessage = t.getMessage();
            if (TextUtils.isEmpty(exceptionMessage)) {
                exceptionMessage = defaultMessage;
            }
        }
        return exceptionMessage;
    }

    /**
     * To get rotation settings of the device.
     *
     * @param context context
     * @return rotation setting constant
     */
    public static int getRotationSetting(Context context) {
        // An unset USER_ROTATION reads as 0, which is Surface.ROTATION_0.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.USER_ROTATION, 0);
    }

    /**
     * To get PolicyId stored as part of authentication details.
     *
     * @param context context
     * @return policyId
     */
    public static String getPolicyId(Context context) {
        return DpcBaseUtils.getAuthDetailsBundle(context).getString("policyId");
    }


    /**
     * To get the preferences containing stored data
     * related to the shutdown receiver.
     *
     * @param context context
     * @return SharedDataWrapper
     */
    public static SharedDataWrapper getShutdownReceiverPrefs(Context context) {
        return PrefsHelper.getPreferences(context, "com.ralrilin.elrarex.receivers.ShutdownReceiver", Context.MODE_PRIVATE);
    }

    /**
     * To get ONBOARDING PASSWORD if stored/ available
     *
     * @param context context
     * @return PASSWORD
     */
    public static String getOnboardingPassword(Context context) {
        return PrefsHelper.getPreferences(context, "Onb&ProvStateManagement", Context.MODE_PRIVATE).getString("PW");
    }

    /**
     * To get device rotation setting in the form of a string.
     *
     * @param context context
     * @return rotation setting
     */
    public static String getRotationStateName(Context context) {
        // ACCELEROMETER_ROTATION 0 means auto-rotate is off. Only then does the fixed
        // USER_ROTATION pick the orientation.
        int autoRotationState = getAccelerometerRotation(context);
        Logger.debug(TAG, "getRotationStateName: autoRotationState $autoRotationState");

        String rotationStateName;

        if (autoRotationState == 0) {
            int rotationSetting = getRotationSetting(context);

            switch (rotationSetting) {
                case Surface.ROTATION_0:
                    rotationStateName = "PORTRAIT_ONLY";
                    break;
                case Surface.ROTATION_90:
                    rotationStateName = "LANDSCAPE_ONLY";
                    break;
                case Surface.ROTATION_180:
                    rotationStateName = "INVERTED_PORTRAIT_ONLY";
                    break;
                case Surface.ROTATION_270:
                    rotationStateName = "INVERTED_LANDSCAPE_ONLY";
                    break;
                default:
                    // An unrecognized rotation value falls back to portrait.
                    rotationStateName = "PORTRAIT_ONLY";
                    break;
            }
        } else {
            rotationStateName = "AUTO";
        }

        return rotationStateName;
    }

    /**
     * Returns first available IP address from getIpAddresses() list.
     *
     * @return IP Address.
     */
    public static String getFirstIpAddress(Context context, boolean ipv4) {
        List<String> ipAddresses = getIpAddresses(context, ipv4);
        // Empty string, not null, when no address is found.
        if (ipAddresses.isEmpty()) {
            return "";
        }
        return ipAddresses.get(0);
    }

    public static String getOculusSupervisorPackage() {
        // The suffix comes from the sanitized model name. With no EEA properties set, model "Pixel
        // 4 XL" gives "...supervisor.pixel4xl".
        return "com.ralrilin.oculus.plugin.supervisor.".concat(NameSanitizer.toPackageSafeName(getDeviceModelName()));
    }

    public static String getTelemetrySupervisorPackage() {
        // Here only spaces are removed: "SM-T500" gives "sm-t500", keeping the hyphen that
        // NameSanitizer would drop.
        String deviceModel = ExtensionsKt.toLowerCaseWithEnglishLocale(Build.MODEL);
        if (deviceModel.contains(" ")) {
            deviceModel = deviceModel.replace(" ", "");
        }
        return "com.ralrilin.telemetry.plugin.supervisor.".concat(deviceModel);
    }

    // To get authorization header for calling any API
    public static String getAuthorizationHeader(Context context) {
        return buildAuthorizationHeader(DpcBaseUtils.getAuthDetailsBundle(context));
    }

    public static String buildAuthorizationHeader(Bundle authBundle) {
        // A null bundle gives an empty header.
        if (authBundle != null) {
            return "Token " + authBundle.getString("authToken");
        }
        return "";
    }

    public static String getLastPathSegment(String givenString) {
        if (givenString != null) {
            // One trailing slash is dropped first, so "a/devices/42/" and "a/devices/42" both give
            // "42". Text with no slash is returned whole.
            if (givenString.endsWith("/")) {
                givenString = givenString.substring(0, givenString.length()-1);
            }
            return givenString.substring(givenString.lastIndexOf("/") + 1);
        }
        return null;
    }

    /**
     * Get an instance of UsageStatsManager for the current device.
     *
     * @param context context
     * @return usage stats manager instance
     */
    public static UsageStatsManager getUsageStatsManager(Context context) {
        return (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    @Deprecated
    private static boolean isEeaVersionSet() {

        // Still read by getDeviceModelName. Unlike hasEeaVersion, a whitespace-only value counts
        // as set.
        String eeaVersion = SystemProperties.getInstance().getProperty("ro.eea.version");
        return !TextUtils.isEmpty(eeaVersion);
    }

    /**
     * To check if active state patch to be called.
     *
     * @param context context
     * @return boolean
     */
    public static boolean isActiveStatePatchRequired(Context context) {
        String prefsName = "Onb&ProvStateManagement";
        // Defaults to true: the patch counts as required until false is stored.
        return PrefsHelper.getPreferences(context, prefsName, Context.MODE_PRIVATE).getBooleanOrDefault("activeStatePatchRequired", true);
    }

    public static boolean isAdbEnabled(Context context) {
        String adbEnabled = Settings.Global.getString(context.getContentResolver(), Settings.Global.ADB_ENABLED);
        // The setting is stored as text; only exactly "1" counts as enabled, and a missing value
        // is false.
        return !TextUtils.isEmpty(adbEnabled) && adbEnabled.equals("1");
    }

    /**
     * To check if a launch intent exists for the app.
     *
     * @param context context
     * @param packageName package name
     * @return boolean result
     */
    public static boolean hasLaunchIntent(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // A null package name returns false instead of reaching PackageManager.
        if (packageManager != null && packageName != null) {
            return packageManager.getLaunchIntentForPackage(packageName) != null;
        }
        return false;
    }

    @Deprecated
    private static boolean isAndroidX86(){
        return "Android-x86".equals(Build.BRAND);
    }


    /**
     * To check if the device is connected to mobile data.
     *
     * @param context context
     * @return true if connected, else false
     */
    public static boolean isMobileDataConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // Only the active network's legacy type is checked. A device on Wi-Fi with mobile data
            // also available reports false.
            return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        return false;
    }

    /**
     * To create ApplicationInfo model object from the given look-up map.
     *
     * @param lookUpMap look-up map
     * @return applicationInfo object
     */
    public static ApplicationInfo toApplicationInfo(Map<String, String> lookUpMap) {
        // Missing map keys become null fields.
        if (lookUpMap == null) {
            return null;
        }

        String packageName = lookUpMap.get("packageName");
        String hashString = lookUpMap.get("hashString");
        String url = lookUpMap.get("downloadUrl");
        String versionCode = lookUpMap.get("versionCode");
        String minSdkVersion = lookUpMap.get("minSdkVersion");

        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.setPackageName(packageName);
        // The download URL fills both the URL and the app-version URL.
        applicationInfo.setUrl(url);
        applicationInfo.setAppVersionUrl(url);
        applicationInfo.setHash(hashString);
        applicationInfo.setVersionCode(ExtensionsKt.toLongOrNull(versionCode));
        applicationInfo.setMinSdkVersion(minSdkVersion);

        return applicationInfo;
    }

    /**
     * True for Android Nougat versions N and N_MR1, false otherwise.
     *
     * @return boolean
     */
    public static boolean isAndroidNougat() {
        int sdkInt = getSdkVersion();
        // Matches API levels 24 and 25 only.
        return sdkInt == Build.VERSION_CODES.N || sdkInt == Build.VERSION_CODES.N_MR1;
    }

    /**
     * To convert DPs to PX.
     *
     * @param context context
     * @return pixel value
     */
    public static int dpToPx(Context context, int dpValue) {
        Resources resources = context.getResources();
        // Rounds to the nearest pixel: 16 dp at density 2.0 gives 32 px, and 1 dp at density 1.5
        // gives 2 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, resources.getDisplayMetrics()));
    }

    /**
     * To check if the EEA version has been set.
     *
     * @return true if EEA version has been set, else false
     */
    public static boolean hasEeaVersion() {
        String eeaVersion = SystemProperties.getInstance().getProperty("ro.eea.version");
        // Whitespace-only values count as unset, unlike isEeaVersionSet.
        return !eeaVersion.trim().isEmpty();
    }

    /**
     * To verify if app is signed with platform signature.
     *
     * @param context context
     * @param supervisorPackage package name of the app to be verified
     * @return true if the app is signed with platform signature, else false
     */
    public static boolean isSignedByPlatform(Context context, String supervisorPackage){
        try {
            PackageManager pm = context.getPackageManager();
            // Only the first signature of each package is compared with that of the framework
            // package "android". An unknown package gives false.
            PackageInfo pkg = pm.getPackageInfo(supervisorPackage, PackageManager.GET_SIGNATURES);
            PackageInfo sys = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            return (pkg != null && pkg.signatures != null && sys.signatures[0].equals(pkg.signatures[0]));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }


    /**
     * To check if the device is connected to Ethernet.
     *
     * @param context context
     * @return true if connected else false
     */
    public static boolean isEthernetConnected(Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET;
        }

        return false;
    }

    /**
     * To check storage status and see if sd card is mounted
     *
     * @return true if mounted else false
     */
    public static boolean isSdCardMounted() {
        // True only for mounted, removable primary external storage. Emulated internal storage
        // gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && Environment.isExternalStorageRemovable();
    }

    /**
     * To check if update of a Kiosk app is in process.
     *
     * @param context context
     * @return true if update in process
     */
    public static boolean isKioskAppUpdating(Context context) {
        return PrefsHelper.getPreferences(context, "isKioskAppIsUpdatingPref", Context.MODE_PRIVATE).getBooleanOrDefault("isKioskAppUpdating", false);
    }

    /**
     * To get the adb timeout duration.
     *
     * @param context context
     * @return adb timeout in ms (as long)
     */
    public static long getAdbTimeout(Context context) {
        String prefsName = "localPolicyPrefs";
        // Defaults to one hour when no policy value is stored.
        return PrefsHelper.getPreferences(context, prefsName, Context.MODE_PRIVATE).getLongOrDefault("adbTimeout", CommonConstants.ONE_HOUR_MILLIS);
    }

    /**
     * To check if ONBOARDING & PROVISIONING flow is Enabled.
     *
     * @param context context
     * @return boolean
     */
    public static boolean isOnboardingAndManagementEnabled(Context context, boolean defaultValue) {
        return PrefsHelper.getPreferences(context, "Onb&ProvStateManagement", Context.MODE_PRIVATE).getBooleanOrDefault("IsOnboardingAndManagementEnabled", defaultValue);
    }

    /**
     * To fetch environment url from the stored authentication details.
     *
     * @param context context
     * @return environment URL
     */
    public static String getEnvironmentUrlFromContext(Context context) {
        return getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context));
    }


    /**
     * To check if device is provisioned with bpv2.0.
     *
     * @param context context
     * @return boolean
     */
    public static boolean isBpv2Provisioned(Context context) {
        String onboardingPassword = CommonsUtils.getOnboardingPassword(context);
        // The stored PW entry is compared with the BPv2 constant name. Either that match or the
        // onboarding flag, defaulting to false here, is enough.
        return ProvisionConstants.ProvisionWith.BPv2.name().equals(onboardingPassword)
                || isOnboardingAndManagementEnabled(context, false);
    }

    /**
     * To get environment (URL) stored as part of authentication details.
     *
     * @return environment
     */
    public static String getEnvironmentBaseUrl(Bundle authDetailsBundle) {
        if (authDetailsBundle == null) {
            return "";
        }
        // The trailing slash lets callers append relative paths such as "api/enterprise/".
        return authDetailsBundle.getString("environment") + "/";
    }

    /**
     * To check if sync is pending.
     *
     * @param context context
     * @return true if sync is pending else false
     */
    public static boolean isSyncPending(Context context) {
        return getShutdownReceiverPrefs(context).getBooleanOrDefault("syncPending", false);
    }

    /**
     * Retrieves the App Name of given Application's UID.
     *
     * @param context context
     * @param uid user id
     * @return UID's app name
     */
    public static String getAppLabelForUid(Context context, int uid) {

        PackageManager packageManager = context.getPackageManager();
        // Falls back to the package name when no application info is found for it.
        String packageName = packageManager.getNameForUid(uid);

        CharSequence appLabel = packageName;

        android.content.pm.ApplicationInfo allowedAppInfo;
        try {
            allowedAppInfo = packageManager.getApplicationInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException nnfe) {
            allowedAppInfo = null;
        }
        if (allowedAppInfo != null) {
            appLabel = packageManager.getApplicationLabel(allowedAppInfo);
        }

        return (String) appLabel;
    }

    /**
     * To check if the supervisor is built-in: preloaded into the device's system OS
     *
     * @param context context
     * @return true if the package has the system flag
     */
    public static boolean isPreloadedIntoSystem(Context context, String packageName) {
        try {
            android.content.pm.ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            // FLAG_SYSTEM is also set on system apps that were later updated.
            if ((applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) {
                return true;
            }
        }
        catch (PackageManager.NameNotFoundException nnfe) {
            Logger.errorWithThrowable(TAG, "isPreloadedIntoSystem: exception occurred", nnfe);
        }
        return false;
    }

    /**
     * To get rotation policy of the device.
     *
     * @param context context
     * @return policy number
     */
    public static int getAccelerometerRotation(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    /**
     * To check if the given app is an updated system app
     * @param context context
     * @param packageName package name
     * @return true if the app has the updated system app flag
     */
    public static boolean isPersistentApp(Context context, String packageName) {
        try {
            android.content.pm.ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            // FLAG_UPDATED_SYSTEM_APP is set only on a system app replaced by an installed update.
            if ((applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException exc) {
            Logger.errorWithThrowable(TAG, "isPreloadedIntoSystem: exception occurred", exc);
        }
        return false;
    }

    /**
     * To get EEA device model(if applicable) or model name
     *
     * @return device model
     */
    public static String getDeviceModelName() {
        // Priority: the ro.eea.target property, then Build.BRAND on EEA x86 builds, then
        // Build.MODEL.
        String deviceModel = getEeaTarget();

        if (!TextUtils.isEmpty(deviceModel)) {
            return deviceModel;
        }
        else if (isEeaVersionSet() && isAndroidX86()) {
            return Build.BRAND;
        }
        return Build.MODEL;
    }

    /**
     * To check if the device is connected to Wifi.
     *
     * @param context context
     * @return true if connected, else false
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }

        return false;
    }

    /**
     * To get SDK_INT.
     *
     * @return SDK_INT
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * To check if location is supported
     *
     * @param context context
     * @return locationSupported
     */
    public static boolean isLocationSupported(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // With no PackageManager, location is assumed supported. Otherwise the location feature
        // and API 21 or later are required.
        if (packageManager == null) {
            Logger.debug(TAG, "locationSupported: PackageManager is null, returning true");
            return true;
        }
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION) && getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * To get the current screen brightness.
     *
     * @return screen brightness value
     */
    public static int getScreenBrightness(Context context) {
        try {
            // Returns -1 when the setting cannot be read, so callers can tell it apart from a read
            // value.
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException exc) {
            Logger.errorWithThrowable(TAG, "getCurrentBrightness: Cannot read settings: ", exc);
            return -1;
        }
    }

    /**
     * To compare 2 objects even if they are null
     *
     * @param objOne
     * @param objTwo
     * @return true if both are equal else false
     */
    public static boolean equalsNullSafe(Object objOne, Object objTwo) {
        // Two nulls are equal. A null first argument with a non-null second is unequal. Otherwise
        // objOne.equals decides.
        if (objOne == null && objTwo == null) {
            return true;
        }

        if (objOne != null && objOne.equals(objTwo)) {
            return true;
        }

        return false;
    }

    /**
     * The device serial, as DeviceIdUtils reads it.
     */
    public static String getSerialNumber(Context context) {
        return DeviceIdUtils.getSerialNumber();
    }

    /**
     * The first IPv4 address of the active network, or "" when there is none.
     */
    public static String getNetworkAddress(Context context) {
        return getFirstIpAddress(context, true);
    }

    /**
     * The MAC address Wi-Fi reports, or null without a Wi-Fi service.
     */
    @SuppressWarnings("deprecation")
    public static String getWifiMacAddress(Context context) {
        android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * The name of the SIM's provider, or null without telephony.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ? null : telephonyManager.getSimOperatorName();
    }

    /**
     * The name of the network the device is registered on, or null without telephony.
     */
    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
    }

    public static String getBuildId() {
        return Build.ID;
    }

    /**
     * The default subscription, or SubscriptionManager.INVALID_SUBSCRIPTION_ID when there is none.
     */
    public static int getSubscriptionId() {
        return android.telephony.SubscriptionManager.getDefaultSubscriptionId();
    }

    public static String getUtcTimestamp() {
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        // A new formatter per call, because SimpleDateFormat is not thread-safe. Minute precision
        // with a literal Z, no seconds.
        DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        utcFormat.setTimeZone(utcTimeZone);
        return utcFormat.format(new Date());
    }

    /**
     * To set dpc update time in shared pref.
     *
     * @param context context
     * @param value time value
     */
    public static void setDpcUpdateTime(Context context, long value) {
        PrefsHelper.getPreferences(context, "dpcUpdatePref", Context.MODE_PRIVATE).edit().putLong("dpcUpdateTime", value);
    }

    /**
     * To get device alias.
     *
     * @param context context
     * @return device alias
     */
    public static String getDeviceAlias(Context context) {
        String prefsName = "savedDeviceDetailsPrefs";
        // Returns null when no alias is stored, unlike getDeviceName, which returns an empty
        // string.
        return PrefsHelper.getPreferences(context, prefsName, Context.MODE_PRIVATE).getStringOrDefault("deviceAlias", null);
    }

    /**
     * To set flag to indicate if a Kiosk app is in the process of update.
     *
     * @param context context
     * @param value value to set
     */
    public static void setKioskAppUpdating(Context context, boolean value) {
        Logger.debug(TAG, "seKioskAppUpdating: "+value);
        PrefsHelper.getPreferences(context, "isKioskAppIsUpdatingPref", Context.MODE_PRIVATE).edit().putBoolean("isKioskAppUpdating", value);
    }

    /**
     * To get newly registered deviceId.
     *
     * @param context context
     * @return deviceId
     */
    public static String getDeviceId(Context context) {
        String deviceId = PrefsHelper.getPreferences(context, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).getStringOrDefault("deviceId", null);
        // With no stored id, the id is taken from the last segment of the saved device URL. It
        // stays null when neither is stored.
        if (deviceId == null) {
            String deviceUrl = getSavedDeviceUrl(context);
            if (!deviceUrl.isEmpty()) {
                deviceId = getLastPathSegment(deviceUrl);
            }
        }
        return deviceId;
    }

    /**
     * To save last device update time to shared pref.
     *
     * @param context context
     * @param value time value
     */
    public static void setLastDeviceStatusUpdateTime(Context context, long value) {
        Logger.debug(TAG, "updated lastDeviceUpdateTime with "+value);
        PrefsHelper.getPreferences(context, "lastDeviceStatusUpdateTimePref", Context.MODE_PRIVATE).edit().putLong("lastDeviceStatusUpdateTime", value);
    }

    /**
     * To get the device manufacturer name.
     *
     * @return manufacturer
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Encodes a byte array into Base64 format.
     *
     * @param input A byte sequence to encode
     * @return A String containing the resulting Base64 encoded characters
     */
    public static String encodeBase64(byte[] input) {
        // URL-safe alphabet with no padding or line breaks: 3 bytes give 4 characters, and 4 bytes
        // give 6 instead of 8.
        return Base64.encodeToString(input, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * To get the device name.
     *
     * @param context context
     * @return device name
     */
    public static String getDeviceName(Context context) {
        return PrefsHelper.getPreferences(context, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).getStringOrDefault("deviceName", "");
    }

    /**
     * To convert a bundle to a string.
     *
     * @param bundle bundle to convert to string
     * @return bundle converted string
     */
    public static String bundleToString(Bundle bundle) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{\n");
        // Nested bundles, and arrays of bundles, are printed recursively. Other values use their
        // own toString.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Parcelable[]) {
                Parcelable[] parcelables = (Parcelable[]) value;
                String[] bundleStrings = new String[parcelables.length];
                // A parcelable array whose first element is not a Bundle prints as one null per
                // element.
                if (parcelables.length != 0) {
                    // If the first item is a bundle, all items are treated as bundles.
                    if (parcelables[0] instanceof Bundle) {
                        for (int bundleIndex = 0; bundleIndex < parcelables.length; bundleIndex++) {
                            bundleStrings[bundleIndex] = bundleToString((Bundle) parcelables[bundleIndex]);
                        }
                    }
                }
                value = Arrays.toString(bundleStrings);
            } else if (value instanceof String[]) {
                value = Arrays.toString((String[]) value);
            } else if (value instanceof Bundle) {
                value = bundleToString((Bundle) value);
            }
            stringBuilder.append(key).append("=").append(value).append("\n");
        }
        stringBuilder.append("}");

        return stringBuilder.toString();
    }

    /**
     * To get device URL saved in shared pref.
     *
     * @param context context
     * @return device URL
     */
    public static String getSavedDeviceUrl(Context context) {
        return PrefsHelper.getPreferences(context, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).getStringOrDefault("savedDeviceUrl", "");
    }

    /**
     * To convert from snake case to pascal case.
     *
     * @param text text to convert into pascal case
     * @return converted text
     */
    public static String toPascalCase(String text) {
        // "DEVICE_NAME" gives "DeviceName". Null or empty text is returned unchanged.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String[] split = ExtensionsKt.toLowerCaseWithEnglishLocale(text).split("_");
        StringBuilder stringBuilder = new StringBuilder(text.length());
        for (String s : split) {
            stringBuilder.append(Character.toUpperCase(s.charAt(0)));
            stringBuilder.append(s.substring(1));
        }
        return stringBuilder.toString();
    }

    /**
     * To get DNS server addresses list.
     *
     * @return DNS Server Address List
     */
    public static ArrayList<String> getDnsServers() {
        ArrayList<String> dnsServerAddressList = new ArrayList<>();

        // Values come from the getprop snapshot, and only non-empty ones are added, dns1 first.
        String dnsAddress1 = SystemProperties.getInstance().getProperty("net.dns1");
        String dnsAddress2 = SystemProperties.getInstance().getProperty("net.dns2");

        if (!TextUtils.isEmpty(dnsAddress1)) {
            dnsServerAddressList.add(dnsAddress1);
        }

        if (!TextUtils.isEmpty(dnsAddress2)) {
            dnsServerAddressList.add(dnsAddress2);
        }
        return dnsServerAddressList;
    }

    /**
     * Validate ADB configuration
     *
     * @param adbInfo      Adb Info Object received with command data
     * @param isStateOn    Is new adb state enabled
     * @return error message or null if validation successes
     */
    public static String validateAdbInfo(ADBInfo adbInfo, boolean isStateOn) {
        // Every problem found is joined with ", ". IP and port are checked only when enabling, and
        // the port must be 1 to 65535.
        String errorMessage = null;
        if (isStateOn && !IPAddress.isValidIPv4(adbInfo.getRemoteAdbIp())) {
            errorMessage = "Invalid IP provided";
        }
        if (isStateOn && (adbInfo.getRemoteAdbPort() <= 0 || adbInfo.getRemoteAdbPort() > 65535)) {
            if (errorMessage == null) {
                errorMessage = "Given port out of range";
            } else {
                errorMessage += ", Given port out of range";
            }
        }
        if (!CommonConstants.EnabledState.contains(adbInfo.getAdbState())) {
            if (errorMessage == null) {
                errorMessage = "Invalid state received: " + adbInfo.getAdbState();
            } else {
                errorMessage += ", Invalid state received: " + adbInfo.getAdbState();
            }
        }
        return errorMessage;
    }

    /**
     * To get dpc update time.
     *
     * @param context context
     * @return dpc update time set
     */
    public static long getDpcUpdateTime(Context context) {
        String prefsName = "dpcUpdatePref";
        // Returns 0 when no update time was ever stored.
        return PrefsHelper.getPreferences(context, prefsName, Context.MODE_PRIVATE).getLongOrDefault("dpcUpdateTime", 0L);
    }

    /**
     * To get EEA TARGET
     *
     * @return EEA_TARGET
     */
    private static String getEeaTarget() {
        return SystemProperties.getInstance().getProperty("ro.eea.target");

    }

    /**
     * To get Enterprise APIs URL stored as part of authentication details.
     *
     * @param authDetailsBundle auth details bundle
     * @return complete enterprise URL
     */
    public static String getEnterpriseApiUrl(Bundle authDetailsBundle) {
        String baseUrl = getEnvironmentBaseUrl(authDetailsBundle);
        // The bundle must be non-null here, although getEnvironmentBaseUrl accepts null.
        String enterpriseId = authDetailsBundle.getString("enterpriseId");

        return buildEnterpriseApiUrl(baseUrl, enterpriseId);
    }

    public static String buildEnterpriseApiUrl(String baseUrl, String enterpriseId) {
        // baseUrl must already end in "/": "h/" and "7" give "h/api/enterprise/7".
        return baseUrl + "api/enterprise/" + enterpriseId;
    }

    /**
     * To get enterprise ID assigned to the device.
     *
     * @param context context
     * @return enterpriseId
     */
    public static String getEnterpriseId(Context context) {
        return PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE).getStringOrDefault("enterpriseId", null);
    }

    /**
     * To get local IP address of the device using network interface.
     *
     * @return IP Address.
     */
    public static String getLocalIpAddress(boolean ipv4) {
        try {
            // Returns the first matching non-loopback address in interface order. Any failure
            // gives an empty string.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                List<InetAddress> inetAddresses = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress inetAddress : inetAddresses) {
                    if (!inetAddress.isLoopbackAddress()) {
                        String sAddr = inetAddress.getHostAddress();

                        // An address counts as IPv4 when it contains no colon.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (ipv4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // The IPv6 zone is removed and the text uppercased:
                                // "fe80::1%wlan0" gives "FE80::1".
                                return delim < 0 ? ExtensionsKt.toUpperCaseWithEnglishLocale(sAddr) : ExtensionsKt.toUpperCaseWithEnglishLocale(sAddr.substring(0, delim));
                            }
                        }
                    }
                }
            }
        } catch (Exception exc) {
            Logger.errorWithThrowable(TAG, "getIPAddressUsingNetworkInterface: exception occurred", exc);
        }
        return "";
    }

    /**
     * To get a new integer instances array from a list of char sequences using the given range.
     * Returns null if any exception occurred or range is invalid.
     *
     * @param paramsArray The String list of Integers.
     * @param startIndex  Range start index.
     * @param endIndex    Range end index.
     * @return An Integer array.
     */
    public static Integer[] parseIntArray(String[] paramsArray, int startIndex, int endIndex) {
        // Both indices are inclusive and endIndex must be below paramsArray.length. Start 1 and
        // end 3 over {"a","4","5","6"} give [4, 5, 6].
        if (paramsArray == null) {
            Logger.error(TAG, "getIntArrayFromStringArray: paramsArray is null");
            return null;
        }
        if (paramsArray.length == 0) {
            Logger.error(TAG, "getIntArrayFromStringArray: paramsArray is empty");
            return null;
        }
        if (startIndex < 0 || endIndex < 0 || endIndex < startIndex || endIndex >= paramsArray.length) {
            Logger.error(TAG, "getIntArrayFromStringArray: Invalid startIndex/endIndex\nPlease use non-negative indices where endIndex >= startIndex");
            return null;
        }
        Integer[] intArray = new Integer[endIndex - startIndex + 1];
        int index = 0;
        while (startIndex <= endIndex) {
            try {
                int value = Integer.parseInt(paramsArray[startIndex]);
                intArray[index] = value;
                ++index;
                ++startIndex;
            } catch (NumberFormatException numberFormatException) {
                Logger.error(TAG, "getIntArrayFromString: Failed to parse String array to Integer array");
                // One unparsable entry makes the whole result null, not a partial array.
                return null;
            }
        }
        return intArray;
    }

    /**
     * Lowercases first, then applies the replacements in enum order. Characters not listed, such
     * as "_" or "/", pass through unchanged.
     */
    public static class NameSanitizer {

        enum CharacterReplacement {
            BLANK(" ", ""),
            HYPHEN("-", ""),
            PERIOD(".", ""),
            /**
             * "+" becomes a word so a "Plus" model stays distinct from its base name.
             */
            PLUS("+", "plus"),
            OPENING_PARENTHESIS("(", ""),
            CLOSING_PARENTHESIS(")", "");

            private String character;
            private String replacement;

            CharacterReplacement(final String character, final String replacement) {
                this.character = character;
                this.replacement = replacement;
            }

            String getCharacter() {
                return character;
            }

            String getReplacement() {
                return replacement;
            }
        }

        public static String toPackageSafeName(String deviceModel) {

            String packageSafeModel = ExtensionsKt.toLowerCaseWithEnglishLocale(deviceModel);

            for (CharacterReplacement replacement : CharacterReplacement.values()) {
                packageSafeModel =
                        packageSafeModel.replace(replacement.getCharacter(), replacement.getReplacement());
            }
            // package name can not start with a digit
            if (packageSafeModel.matches("[0-9].*")) {
                packageSafeModel = "a" + packageSafeModel;
            }
            return packageSafeModel;
        }
    }
}
