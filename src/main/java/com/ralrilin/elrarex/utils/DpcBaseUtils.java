/*
 * Gathers helpers used across the app: reading and writing auth and policy values in preferences,
 * building the foreground-service notification and its channel, checking whether a package is
 * installed, JSON conversion, and date and flag helpers. doesPackageExistInDevice combines
 * getDefaultAppsReplacingManufacturers, isSystemAppProtected and getAppInfo into a three-way
 * answer. The notification code reads a rebrand label from "dpcParamPrefs" to choose title text
 * and icon, and buildForegroundNotification creates the channel on every call before building.
 * getUid is package-private and serves AppOpsBase and AppOpsUtils.
 */
package com.ralrilin.elrarex.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import io.selvarex.commons.DrawableResourceIds;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.StringResourceIds;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class DpcBaseUtils {
    static final String TAG = "DpcBaseUtils";
    /**
     * Key in "localPolicyPrefs" shared by setPackageSyncAllNeeded and isPackageSyncAllNeeded,
     * which reads false when it is absent.
     */
    private static final String PACKAGE_SYNC_ALL_PREFS_KEY = "isPackageSyncAllNeeded";

    // System apps checked against the manufacturers list in isSystemAppProtected
    public static final Set<String> systemAppPackages = new HashSet<>(Arrays.asList(
            "com.android.calendar",
            "com.android.alarmclock.AlarmClock",
            "com.android.deskclock.DeskClock"
    ));

    public static void clearGroupUrl(Context context) {
        PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE).edit().remove("groupUrl");
    }

    public static void setGroupUrl(Context context, String value) {
        // Null or empty values are ignored, leaving any stored group URL unchanged; clearGroupUrl
        // is the way to remove it.
        if (!TextUtils.isEmpty(value)) {
            PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE).edit().putString("groupUrl", value);
        }
    }

    public static void setPackageSyncAllNeeded(Context context, boolean isNeeded) {
        new SharedDataWrapper(
                context,
                "localPolicyPrefs",
                Context.MODE_PRIVATE
        ).edit().putBoolean(PACKAGE_SYNC_ALL_PREFS_KEY, isNeeded);
    }

    public static void showToast(String text, Context context) {
        showToastWithDuration(text, context, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(String text, Context context,
                                                int duration) {
        // A null context makes this a no-op; the toast is built and shown on the main thread, and
        // a RuntimeException from scheduling it is logged instead of thrown.
        if (context != null) {
            try {
                ExecutorUtils.runOnMainCoroutine(() -> Toast.makeText(context, text, duration).show());
            } catch (RuntimeException e) {
                Logger.errorWithThrowable(TAG, "showToast: error showing toast", e);
            }
        }
    }
    public static void notifyForegroundService(Context context) {
        String rebrandLabel = getRebrandNotifications(context);
        // Posts only when a rebrand label is set and on API 26 or later; the fixed id means each
        // call replaces the earlier notification with that id instead of adding another.
        if (!rebrandLabel.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = buildForegroundNotification(context, true);
            mNotificationManager.notify(1234, notification);
        }
    }

    /**
     * Checks whether the given package is present on the device.
     *
     * @param packageName package name of an app
     * @param context context
     * @param defaultAppsReplacingManufacturers comma separated list of manufacturers
     *
     * @return false for an empty package name or a protected system app whose info has no app
     *         behind it, true if the package was found, null otherwise
     */
    public static Boolean doesPackageExistInDevice(String packageName,
                                                   Context context,
                                                   String defaultAppsReplacingManufacturers) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (TextUtils.isEmpty(packageName)) return false;

        // Example: if packageName is in systemAppPackages and the manufacturer list contains
        // Build.MANUFACTURER in lower case, the app counts as protected, and an info with empty
        // name and className then gives false instead of true.
        Set<String> defaultAppsReplacingParam = getDefaultAppsReplacingManufacturers(defaultAppsReplacingManufacturers);
        boolean isAProtectedSystemApp = isSystemAppProtected(packageName, defaultAppsReplacingParam);

        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = getAppInfo(packageName, packageManager);
            // A package that is not found, where getAppInfo returns null, or whose info has a
            // different name falls through to null rather than false, as does a RuntimeException
            // caught below.
            if (appInfo != null && appInfo.packageName.equals(packageName)) {
                // An app info alone doesn't mean the app itself is present
                if (isAProtectedSystemApp &&
                        TextUtils.isEmpty(appInfo.name) &&
                        TextUtils.isEmpty(appInfo.className)) {
                    Logger.debug(TAG, "doesPackageExistInDevice: AppInfo exists but app is not present in the device");
                    return false;
                }
                Logger.debug(TAG, "doesPackageExistInDevice: returning true");
                return true;
            }
        } catch (RuntimeException e) {
            LoggerKt.logFailureThrowable("doesPackageExistInDevice:", e, FailureEvents.systemAccessFailure("DpcBaseUtils", "Utility", "App Management"));
        }
        return null;
    }

    private static ApplicationInfo getAppInfo(String packageName,
                                              PackageManager packageManager) {
        if (packageManager == null) {
            Logger.debug(TAG, "getAppInfo: package manager is null");
            return null;
        }
        try {
            return packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    public static Bundle getAuthDetailsBundle(
            Context context) {
        Bundle bundle = new Bundle();

        SharedDataWrapper prefs = PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE);
        // Missing string values come back as empty strings, except groupUrl, which is null when
        // absent.
        bundle.putString("authToken", prefs.getStringOrDefault("authToken", ""));
        bundle.putString("enterpriseId", prefs.getStringOrDefault("enterpriseId", ""));
        bundle.putString("environment", prefs.getStringOrDefault("environment", ""));
        bundle.putString("policyId", prefs.getStringOrDefault("policyId", ""));
        bundle.putString("groupUrl", prefs.getStringOrDefault("groupUrl", null));

        Logger.debug(TAG, "getAuthDetailsBundle: containsUserId: " + prefs.contains("userIdUrl"));
        // The user id URL and its token are copied only as a pair; if either key is missing
        // neither is added.
        if (prefs.contains("userIdUrl") && prefs.contains("googleUserAuthToken")) {
            bundle.putString("userIdUrl", prefs.getStringOrDefault("userIdUrl", ""));
            bundle.putString("googleUserAuthToken", prefs.getStringOrDefault("googleUserAuthToken", ""));
        }

        return bundle;
    }

    public static Set<String> getDefaultAppsReplacingManufacturers(String defaultAppsReplacingManuf) {
        try {
            // Null or empty input gives null, not an empty set; isSystemAppProtected treats null
            // as no protection.
            if (TextUtils.isEmpty(defaultAppsReplacingManuf)) return null;

            defaultAppsReplacingManuf = ExtensionsKt.toLowerCaseWithEnglishLocale(defaultAppsReplacingManuf);
            // The input is lower-cased first, then split on a comma with an optional single space
            // on either side; for example "Foo, Bar ,baz" becomes {"foo", "bar", "baz"}, while
            // wider spacing leaves spaces inside the entries.
            String[] array = defaultAppsReplacingManuf.split(", |,| , | ,");
            return new HashSet<>(Arrays.asList(array));
        }catch (SecurityException e) {
            LoggerKt.logFailureThrowable("getDefaultAppsReplacingManufacturers: " + e.getMessage(), e, FailureEvents.handledRuntimeExceptionFailure("DpcBaseUtils", "Dpc Launcher", "Package Filtering"));
            Logger.errorWithThrowable(TAG, "getDefaultAppsReplacingManufacturers: ", e);
            return null;
        }
    }

    public static int getForegroundServiceIcon(Context context, String label) {
        String serviceTitleFromResources = context.getResources().getString(StringResourceIds.foreground_service_title);

        int placeholderIcon = DrawableResourceIds.ic_esper_symbol;
        // The placeholder icon is chosen when the resource title is empty, no label is given, or
        // the label equals the default title; any other label selects ic_security.
        if (TextUtils.isEmpty(serviceTitleFromResources)
                || TextUtils.isEmpty(label)
                || label.equals(serviceTitleFromResources)) {
            return placeholderIcon;
        }
        return DrawableResourceIds.ic_security;
    }

    public static String getForegroundServiceTitle(Context context, String rebrandLabel) {
        String serviceTitle = context.getResources().getString(StringResourceIds.foreground_service_title);
        if (!TextUtils.isEmpty(serviceTitle) && !TextUtils.isEmpty(rebrandLabel)) {
            // Every occurrence of the quoted literal word in the resource title is replaced by the
            // rebrand label; with no label the resource title is returned unchanged.
            serviceTitle = serviceTitle.replace("Esper", rebrandLabel);
        }
        return serviceTitle;
    }

    public static String getRebrandNotifications(Context context) {
        final SharedDataWrapper sharedData =
                PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE);
        return sharedData.getString("REBRAND_NOTIFICATIONS");
    }

    public static Notification createForegroundNotification(Context context) {
        return buildForegroundNotification(context, false);
    }

    public static Notification buildForegroundNotification(Context context, boolean isOngoing) {
        String rebrandLabel = getRebrandNotifications(context);
        String title = getForegroundServiceTitle(context, rebrandLabel);
        int iconId = getForegroundServiceIcon(context, rebrandLabel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ensureNotificationChannel(context));
        builder.setSmallIcon(iconId);
        builder.setContentTitle(title);
        builder.setContentText(context.getResources().getString(
                        StringResourceIds.foreground_service_description));
        builder.setStyle(new NotificationCompat.BigTextStyle());
        // Priority matters below API 26; from API 26 the channel's high importance decides how the
        // notification is shown.
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setOngoing(isOngoing);
        return builder.build();
    }

    /**
     * Below API 26 no channel is created, but the same id is still returned for the builder, which
     * ignores it on those levels.
     */
    private static String ensureNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Resources resources = context.getResources();
            String channelDescription = resources.getString(StringResourceIds.foreground_service_description);
            NotificationChannel channel = new NotificationChannel("Esper", "Acme", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so repeated
            // calls keep a single channel.
            notificationManager.createNotificationChannel(channel);
        }
        return "Esper";
    }


    public static String getGroupUrl(Context context) {
        return PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE).
                getStringOrDefault("groupUrl", "");
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }


    public static int getBrightnessOnValue(Context context) {
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            Field field;
            try {
                // Reads PowerManager's declared BRIGHTNESS_ON field by reflection; if it is absent
                // or not accessible, the fixed value 255 is returned below.
                field = powerManager.getClass().getDeclaredField("BRIGHTNESS_ON");
                field.setAccessible(true);
                return (int) (field.get(powerManager));
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
        return 255;
    }

    public static int getPendingIntentFlags(boolean isMutable) {
        int flags = 0;
        // From API 31 a PendingIntent must state its mutability; below that no flag is added and 0
        // is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = isMutable ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    public static String getProvisioningDate(Context context) {
        return PrefsHelper.getPreferences(context, "provisioningStatePrefs", Context.MODE_PRIVATE).getString("provisioningDate");
    }

    public static long getTodayStartMillis() {
        // Midnight at the start of today in the default time zone, as epoch milliseconds.
        return getTodayCalendar().getTimeInMillis();
    }


    static int getUid(Context context, String packageName) {
        // Stays -1 when the package is not found; AppOpsBase and AppOpsUtils pass the result on
        // unchecked.
        int uid = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo me = packageManager.getApplicationInfo(packageName, 0);
            uid = me.uid;
        } catch (PackageManager.NameNotFoundException ex) {
            LoggerKt.logFailureThrowable("getUid: failed to get my UID", ex,
                    FailureEvents.systemAccessFailure("DpcBaseUtils", "Utility", "DPC"));
        }
        return uid;
    }


    public static boolean isAuthenticated(Context context) {
        // Authenticated means only that a non-empty auth token is stored.
        return !TextUtils.isEmpty(PrefsHelper.getPreferences(
                context, "authPrefs", Context.MODE_PRIVATE
        ).getStringOrDefault("authToken", ""));
    }

    public static boolean isPackageSyncAllNeeded(Context context) {
        return new SharedDataWrapper(
                context,
                "localPolicyPrefs",
                Context.MODE_PRIVATE
        ).getBooleanOrDefault(PACKAGE_SYNC_ALL_PREFS_KEY, false);
    }

    /**
     * Returns null instead of propagating JsonIOException.
     */
    public static String toJson(final Object object) {
        // Only JsonIOException is mapped to null; other exceptions from Gson propagate.
        try {
            return new Gson().toJson(object);
        } catch (JsonIOException ignored) {
            return null;
        }
    }

    public static boolean isSystemAppProtected(String packageName, Set<String> defaultAppsReplacingManufacturers) {
        // All three must hold: the package is in systemAppPackages, a manufacturer set was given,
        // and it contains this device's manufacturer lower-cased with the English locale.
        return systemAppPackages.contains(packageName)
                && defaultAppsReplacingManufacturers != null
                && defaultAppsReplacingManufacturers.contains(ExtensionsKt.toLowerCaseWithEnglishLocale(getManufacturer()));
    }

    public static Calendar getTodayCalendar() {
        Calendar calendar = Calendar.getInstance();
        clearTimeOfDay(calendar);
        return calendar;
    }

    /**
     * Mutates and returns the same calendar, keeping its date and time zone.
     */
    public static Calendar clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
