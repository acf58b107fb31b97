/*
 * Reads package data from the system package manager: the set of installed package names, and an
 * app's version code as text or as a number. getVersionCode parses what getVersionString returns
 * and folds both a parse failure and the "0" default into -1, so callers of the numeric form test
 * for one sentinel. getVersionString can take the version from a passed-in ApplicationInfo model
 * instead of asking the package manager.
 */
package com.ralrilin.elrarex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralrilin.lazy.AdminChecker;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;

import java.util.HashSet;
import java.util.List;

public class AppBaseUtils {

    public static HashSet<String> getInstalledPackageNames(Context context) {
        List<PackageInfo> collectedPackages;
        PackageManager packageManager = context.getPackageManager();
        try {
            collectedPackages = packageManager.getInstalledPackages(
                    PackageManager.GET_META_DATA);
        } catch (RuntimeException e) {
            LoggerKt.logFailure("getAllPackages: Android Version: "
                    + android.os.Build.VERSION.SDK_INT, FailureEvents.systemAccessFailure("AppBaseUtils", "Utility", "App Management"));
            // If the package manager query throws a RuntimeException, the failure is logged with
            // the SDK level and the list comes from AdminChecker.getCustomInstalledPackages with
            // the same flag, so the method still returns a set instead of failing.
            collectedPackages = AdminChecker.getCustomInstalledPackages(packageManager,
                    PackageManager.GET_META_DATA);
        }
        // The set drops duplicate names; it is empty when no packages come back.
        HashSet<String> packageList = new HashSet<>();
        for (PackageInfo info : collectedPackages) {
            packageList.add(info.packageName);
        }
        return packageList;
    }

    public static String getVersionString(Context context,
                                          String packageName,
                                          boolean isBlackBoxAvailable,
                                          ApplicationInfo appModel) {
        // The model's version code is used only when all three hold: API 21 or later, the flag is
        // set, and a model was passed; otherwise the package manager is queried for packageName.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && isBlackBoxAvailable && (appModel != null)) {
            return ExtensionsKt.longToString(appModel.getVersionCode());
        }
        // Stays "0" when the package is not installed, because NameNotFoundException is swallowed
        // below.
        String versionString = "0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            // Above API 27 the long version code is read; older levels only have the int
            // versionCode field.
            versionString = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ?
                    String.valueOf(packageInfo.getLongVersionCode()) :
                    String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionString;
    }

    public static long getVersionCode(Context context,
                                      String packageName,
                                      boolean isBlackboxAvailable,
                                      ApplicationInfo appInfo) {
        String versionString = getVersionString(context, packageName, isBlackboxAvailable, appInfo);
        long versionCode;
        try {
            // Example: "42" parses to 42, while a non-numeric string throws NumberFormatException
            // and returns -1.
            versionCode = Long.parseLong(versionString);
        } catch (RuntimeException e) {
            return -1;
        }
        // An uninstalled package yields "0" from getVersionString, which becomes -1 here, the same
        // value as a parse failure.
        return versionCode == 0 ? -1 : versionCode;
    }
}
