/*
 * Gathers device helpers around one preference store named by PREF_NAME, along with network MAC
 * lookup, hashed device identifiers, URL building and small math helpers. The three identifier
 * methods each start from MonitoringConfig.configString and append whichever hardware and network
 * values are present, in a fixed order. They then hash the text with SHA-256 and Base64-encode it
 * URL-safe without padding, so the same inputs in the same order give the same id.
 * getUniqueDeviceIdFromContext gathers its own inputs through getWifiMac and getNetworkMacAddress,
 * while the other two read them from a DeviceData2. Enterprise URLs are built by chaining
 * getEnterpriseApiUrl into getDeviceBaseUrl and then getDeviceApiUrl.
 */
package com.ralrilin.selvarex_monitoring.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.ralrilin.autoprovision.models.DeviceId;
import com.ralrilin.selvarex_monitoring.DeviceProperties;
import com.ralrilin.selvarex_monitoring.MonitoringConfig;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.DeviceIdUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.sync.LoggerKt;
import app.logging2.Logger;
import app.analytics.core.FailureEvents;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils extends CommonsUtils {

    /**
     * Name of the preference file used by every getter and setter below; the key constants that
     * follow only have meaning inside it.
     */
    public static final String PREF_NAME = "savedDeviceDetailsPrefs";
    private static final String DEVICE_NAME = "deviceName";
    private static final String DEVICE_ALIAS = "deviceAlias";
    private static final String SAVED_DEVICE_URL = "savedDeviceUrl";
    private static final String DEVICE_ID = "deviceId";
    private static final String MQTT_ID = "mqttId";
    private static final String MONITORED_PACKAGES = "monitoredPackages";

    /**
     * Returns an empty string, not null, when no MQTT id has been stored under MQTT_ID.
     */
    public static String getMqttId(Context context) {
        return PrefsHelper.getPreferences(context, PREF_NAME,
                Context.MODE_PRIVATE).getStringOrDefault(MQTT_ID, "");
    }

    /**
     * Returns null whenever the app is not an active device admin; otherwise API 24 and up ask
     * DevicePolicyManager for the Wi-Fi MAC, and older releases read the wlan0 interface directly.
     */
    public static String getWifiMac(Context context) {

        if (DpcUtils.isDeviceAdminActive(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return DpcUtils.getDevicePolicyManager(context).getWifiMacAddress(DpcUtils.getAdminComponent(context));
            } else {
                return getNetworkMacAddress("wlan0");
            }
        }

        return null;
    }

    /**
     * Formats the named interface's hardware address as uppercase colon-separated hex; when no
     * address can be read, wlan0 gives an empty string or the default MAC, while any other
     * interface gives null.
     */
    public static String getNetworkMacAddress(String iface) {

        StringBuilder macBuilder = new StringBuilder();

        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(iface);
            // An unknown interface name skips this block and falls through to the default return
            // at the end.
            if (networkInterface != null) {

                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) {
                    return ("wlan0".equals(iface)) ? "" : null;
                }

                for (byte b : macBytes) {
                    // Each byte becomes two hex digits and a colon, with negative bytes shown as
                    // their unsigned value, so {0x0A, (byte)0xFF} builds "0A:FF:".
                    macBuilder.append(String.format("%02X:", b));
                }

                // Drops the trailing colon, turning "0A:FF:" into "0A:FF"; the length check keeps
                // an empty address from deleting at index -1.
                if (macBuilder.length() > 0) {
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }

                return macBuilder.toString();
            }
        } catch (Exception ex) {
            LoggerKt.logFailureThrowable(
                    "getNetworkMacAddress: error occurred " + ex.getMessage(),
                    ex, FailureEvents.systemAccessFailure("SelvarexUtils", "Utility", "Device Properties"));
        }

        // Default Wi-Fi MAC reported when the real one can't be read
        return ("wlan0".equals(iface)) ? "02:00:00:00:00:00" : null;
    }

    /**
     * Appends the Wi-Fi MAC, Ethernet MAC, settings Android id, serial, custom serial, and then
     * both IMEIs to configString. The order is part of the id, so reordering or adding a source
     * changes every device's id. MAC and serial values are skipped only when null, while IMEIs are
     * also skipped when empty. With both IMEIs null or empty, the result equals
     * getLegacyUniqueDeviceId for the same data.
     */
    @SuppressLint("MissingPermission")
    public static String getUniqueDeviceId(DeviceProperties.DeviceData2 deviceData2) throws NoSuchAlgorithmException {
        String TAG = "SelvarexUtils";
        Logger.debug(TAG, "getUniqueDeviceId deviceInfo value = " + deviceData2);

        String androidId = MonitoringConfig.configString;

        Logger.debug(TAG, "getUniqueDeviceId networkInfo value = " + deviceData2.getNetworkInfo());
        String macAddress = deviceData2.getNetworkInfo().getWifiMacAddress();
        if (macAddress != null) {
            androidId += macAddress;
        }

        String ethernetMacAddress = deviceData2.getNetworkInfo().getEthernetMacAddress();
        if (ethernetMacAddress != null) {
            androidId += ethernetMacAddress;
        }

        Logger.debug(TAG, "getUniqueDeviceId hardwareInfo value = " + deviceData2.getHardwareInfo());
        String androidIdSettings = deviceData2.getHardwareInfo().getAndroidIdSettings();
        if (androidIdSettings != null) {
            androidId += androidIdSettings;
        }

        String serialNo = deviceData2.getHardwareInfo().getSerialNumber();
        if (serialNo != null) {
            androidId += serialNo;
        }

        String hardwareSerialNo = deviceData2.getHardwareInfo().getCustomSerialNumber();
        if (hardwareSerialNo != null) {
            androidId += hardwareSerialNo;
        }

        String cellId1 = deviceData2.getNetworkInfo().getImei1();
        if (!TextUtils.isEmpty(cellId1)) {
            androidId += cellId1;
        }

        String cellId2 = deviceData2.getNetworkInfo().getImei2();
        if (!TextUtils.isEmpty(cellId2)) {
            androidId += cellId2;
        }

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(androidId.getBytes(StandardCharsets.UTF_8));
        // SHA-256 yields 32 bytes, which URL-safe Base64 without padding encodes as 43 characters;
        // trim drops the newline that Android's encoder appends when NO_WRAP is not set.
        String newAndroidId = Base64.encodeToString(digest, Base64.NO_PADDING | Base64.URL_SAFE).trim();
        Logger.debug(TAG, newAndroidId + "  length=" + newAndroidId.length());

        return newAndroidId;
    }

    /**
     * Builds the id from live device state instead: cellular ids, serial, brand, model, Wi-Fi MAC
     * and eth0 MAC, appended after configString. Because the sources and order differ, its result
     * does not match getUniqueDeviceId for the same device. It returns null only when SHA-256 is
     * unavailable.
     */
    @SuppressLint("MissingPermission")
    public static String getUniqueDeviceIdFromContext(Context context) {

        String TAG = "SelvarexUtils";
        try {
            String androidId = MonitoringConfig.configString;

            DeviceId deviceId = DeviceIdUtils.collectDeviceId(context);

            if (deviceId.cellularId1 != null) {
                androidId += deviceId.cellularId1;
            }

            if (deviceId.cellularId2 != null) {
                androidId += deviceId.cellularId2;
            }

            if (deviceId.serialNumber != null) {
                androidId += deviceId.serialNumber;
            }

            if (Build.BRAND != null) {
                androidId += Build.BRAND;
            }

            if (Build.MODEL != null) {
                androidId += Build.MODEL;
            }

            // Null here when the app is not a device admin; on older releases it can be an empty
            // string or the default MAC read from wlan0, and empty values add nothing.
            String wifiMac = getWifiMac(context);
            if (!TextUtils.isEmpty(wifiMac)) {
                androidId += wifiMac;
            }

            // eth0 yields null rather than a default when it is missing, so a device without
            // Ethernet contributes nothing here.
            String ethMac = getNetworkMacAddress("eth0");
            if (!TextUtils.isEmpty(ethMac)) {
                androidId += ethMac;
            }

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(androidId.getBytes(StandardCharsets.UTF_8));
            String newAndroidId = Base64.encodeToString(digest, Base64.NO_PADDING | Base64.URL_SAFE).trim();
            Logger.error(TAG, newAndroidId + "  length=" + newAndroidId.length());

            return newAndroidId;
        } catch (NoSuchAlgorithmException e) {
            Logger.errorWithThrowable(TAG, "getUniqueDeviceId : " + e.getMessage(), e);
        }
        return null;
    }


    /**
     * Rounds half up using the exact binary value of the double. So roundTo(0.125, 2) gives 0.13,
     * but roundTo(2.675, 2) gives 2.67, because 2.675 is stored slightly below itself. A negative
     * precision throws IllegalArgumentException.
     */
    public static double roundTo(double value, int precision) {

        if (precision < 0) {
            throw new IllegalArgumentException();
        }

        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(precision, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Puts the alias under DEVICE_ALIAS through the PREF_NAME store's editor; the setters below
     * follow the same pattern, each with its own key.
     */
    public static void setDeviceAlias(Context context, String deviceAlias) {

        PrefsHelper.getPreferences(context, PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(DEVICE_ALIAS, deviceAlias);
    }

    public static void setDeviceId(Context context, String deviceId) {
        PrefsHelper.getPreferences(context, PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(DEVICE_ID, deviceId);
    }

    public static void setDeviceName(Context context, String deviceName) {

        PrefsHelper.getPreferences(context, PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(DEVICE_NAME, deviceName);
    }

    public static void setSavedDeviceUrl(Context context, String savedDeviceUrl) {

        PrefsHelper.getPreferences(context, PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(SAVED_DEVICE_URL, savedDeviceUrl);

    }

    public static void setMqttId(Context context, String mqttId) {
        PrefsHelper.getPreferences(context, PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(MQTT_ID, mqttId);
    }

    /**
     * The packages the package-monitoring command turned on, kept as a set under PREF_NAME.
     */
    public static void addToMonitoring(Context context, String packageName) {
        SharedDataWrapper prefs = PrefsHelper.getPreferences(context, PREF_NAME, Context.MODE_PRIVATE);
        // Copies the stored set into a new HashSet before changing it, so the set handed out by
        // the store is not mutated here; adding a package that is already present leaves the
        // contents unchanged.
        Set<String> packages = new HashSet<>(prefs.getStringSet(MONITORED_PACKAGES));
        packages.add(packageName);
        prefs.edit().putStringSet(MONITORED_PACKAGES, packages);
    }

    public static void removeFromMonitoring(Context context, String packageName) {
        SharedDataWrapper prefs = PrefsHelper.getPreferences(context, PREF_NAME, Context.MODE_PRIVATE);
        Set<String> packages = new HashSet<>(prefs.getStringSet(MONITORED_PACKAGES));
        // Removing a package that is not in the set still writes the unchanged set back.
        packages.remove(packageName);
        prefs.edit().putStringSet(MONITORED_PACKAGES, packages);
    }

    /**
     * Pulls the app's auth details bundle and derives the environment base URL from it; the
     * bundle-based URL methods below start from the same base.
     */
    public static String getEnvironmentUrlFromContext(Context context) {
        return CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context));
    }

    public static boolean isWifiConnected(Context context) {
        return CommonsUtils.isWifiConnected(context);
    }

    /**
     * Appends the device id and a trailing slash to getDeviceBaseUrl, giving base +
     * "api/enterprise/" + enterpriseId + "/device/" + deviceId + "/". No slash is inserted after
     * the environment base, so the base's own ending decides the join.
     */
    public static String getDeviceApiUrl(Bundle authDetailsBundle, String deviceId) {

        String deviceUrl = getDeviceBaseUrl(authDetailsBundle);
        return deviceUrl + deviceId + "/";
    }

    // Haversine distance combined with the altitude difference, in meters
    public static double distanceMeters(double lat1, double lat2, double lon1, double lon2,
                                        double alt1, double alt2) {

        // Arguments come as lat1, lat2, lon1, lon2 rather than as point pairs, so passing (lat1,
        // lon1, lat2, lon2) computes the wrong distance. Angles are in degrees, and the kilometre
        // radius is scaled to meters on the distance line.
        Double earthRadius = 6371.0; // in kilometers
        Double latDiff = Math.toRadians(lat2 - lat1);
        Double lonDiff = Math.toRadians(lon2 - lon1);
        Double haversine = Math.sin(latDiff / 2.0) * Math.sin(latDiff / 2.0) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(lonDiff / 2.0) * Math.sin(lonDiff / 2.0);
        Double angularDistance = 2.0 * Math.atan2(Math.sqrt(haversine), Math.sqrt(1.0 - haversine));
        Double distance = earthRadius * angularDistance * 1000.0;
        // Treats the surface distance and the altitude difference as legs of a right triangle. One
        // degree of latitude is about 111195 m, and with a 30 m climb the result is sqrt(111195² +
        // 30²), still about 111195 m. With equal coordinates it returns just |alt1 - alt2|.
        distance = Math.pow(distance, 2.0) + Math.pow(alt1 - alt2, 2.0);
        return Math.sqrt(distance);
    }

    public static String getEnterpriseApiUrl(Bundle authDetailsBundle) {
        return buildEnterpriseApiUrl(CommonsUtils.getEnvironmentBaseUrl(authDetailsBundle), authDetailsBundle.getString("enterpriseId"));
    }

    public static String buildEnterpriseApiUrl(String enterpriseUrl, String enterpriseId) {
        return enterpriseUrl + "api/enterprise/" + enterpriseId;
    }

    public static String getDeviceBaseUrl(Bundle authDetailsBundle) {
        return getEnterpriseApiUrl(authDetailsBundle) + "/device/";
    }

    public static String getEnterpriseId(Context context) {
        // Reads a separate "authPrefs" file and gives null when no enterprise id is stored.
        return PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE).getStringOrDefault("enterpriseId", null);
    }

    /**
     * Expects the full first line of /proc/version and returns the kernel release followed by the
     * compiler string in parentheses. For example, "Linux version R (b@h) (gcc version G) #1 SMP
     * Mon ..." gives "R (gcc version G)".
     */
    private static String parseKernelVersion(String rawVersion) {
        try {
            String PROC_VERSION_REGEX =
                    "Linux version (\\S+) " + /* group 1: kernel release */
                            "\\((\\S+?)\\) " +           /* group 2: kernel builder */
                            "\\((.+?)\\) " +             /* group 3: "gcc version ..." (kernel compiler) */
                            "(#\\d+) " +                 /* group 4: "#1" */
                            "(?:.*?)?" +                 /* ignore: optional SMP, PREEMPT, and any CONFIG_FLAGS */
                            "((Sun|Mon|Tue|Wed|Thu|Fri|Sat).+)"; /* group 5: build date */

            Matcher m = Pattern.compile(PROC_VERSION_REGEX).matcher(rawVersion);
            // matches() requires the whole line to fit the pattern, and the final group needs a
            // weekday name followed by at least one more character; any other line gives
            // "Unavailable".
            if (!m.matches()) {
                LoggerKt.logFailure(
                        "Regex did not match on /proc/version: " + rawVersion,
                        FailureEvents.systemAccessFailure("SelvarexUtils", "Utility", "Device Status"));

                return "Unavailable";
            }else if (m.groupCount() < 4) {
                Logger.debug("SelvarexUtils",
                        "Regex match on /proc/version only returned " + m.groupCount() + " groups");
                return "Unavailable";
            }

            return (m.group(1) + " (" + m.group(3) + ")");
        } catch (NullPointerException e) {
            // Something in the regex failed to match.
            return rawVersion;
        }
    }

    /**
     * Reads only the first line of /proc/version; if the file cannot be read or is empty, it falls
     * back to the os.version system property, which is returned without parsing.
     */
    public static String getKernelVersion() {
        BufferedReader bufferedReader = null;
        String strLine = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/version"));
            strLine = bufferedReader.readLine();
            bufferedReader.close();
        } catch (IOException e) {
            Logger.debug("SelvarexUtils", "getFormattedKernelVersion: " + e);
        }
        return strLine != null ? parseKernelVersion(strLine) : System.getProperty("os.version");
    }

    /**
     * Uses getImei on API 26 and up and the older getDeviceId below that; a missing phone
     * permission surfaces as SecurityException and yields an empty string after logging.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context mContext) {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.getImei();
            } else {
                return telephonyManager.getDeviceId();
            }
        } catch (SecurityException ex) {
            LoggerKt.logFailureThrowable("Failed to obtain IMEI " + ex.getMessage(),
                    ex,FailureEvents.systemAccessFailure("SelvarexUtils", "Utility", "Device Status"));
            return "";
        }
    }

    /**
     * Takes the same inputs in the same order as getUniqueDeviceId but leaves out both IMEIs, so
     * ids from the two methods agree only for devices whose IMEIs are null or empty.
     */
    @SuppressLint("MissingPermission")
    public static String getLegacyUniqueDeviceId(DeviceProperties.DeviceData2 deviceData2) throws NoSuchAlgorithmException {
        String TAG = "SelvarexUtils";
        Logger.debug(TAG, "getLegacyUniqueDeviceId deviceInfo value = " + deviceData2);

        String androidId = MonitoringConfig.configString;

        Logger.debug(TAG, "getLegacyUniqueDeviceId networkInfo value = " + deviceData2.getNetworkInfo());
        String macAddress = deviceData2.getNetworkInfo().getWifiMacAddress();
        if (macAddress != null) {
            androidId += macAddress;
        }

        String ethernetMacAddress = deviceData2.getNetworkInfo().getEthernetMacAddress();
        if (ethernetMacAddress != null) {
            androidId += ethernetMacAddress;
        }
        Logger.debug(TAG, "getLegacyUniqueDeviceId hardwareInfo value = " + deviceData2.getHardwareInfo());
        String androidIdSettings = deviceData2.getHardwareInfo().getAndroidIdSettings();
        if (androidIdSettings != null) {
            androidId += androidIdSettings;
        }

        String serialNo = deviceData2.getHardwareInfo().getSerialNumber();
        if (serialNo != null) {
            androidId += serialNo;
        }

        String hardwareSerialNo = deviceData2.getHardwareInfo().getCustomSerialNumber();
        if (hardwareSerialNo != null) {
            androidId += hardwareSerialNo;
        }

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(androidId.getBytes(StandardCharsets.UTF_8));
        String newAndroidId = Base64.encodeToString(digest, Base64.NO_PADDING | Base64.URL_SAFE).trim();
        Logger.debug(TAG, newAndroidId + "  length=" + newAndroidId.length());

        return newAndroidId;
    }
}
