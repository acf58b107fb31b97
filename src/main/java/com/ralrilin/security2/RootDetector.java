/*
 * Decides whether the device looks rooted through four checks: installed package names matched
 * against a pattern, a su binary, a busybox binary, and listed suspicious files. The su and
 * busybox checks each look on the PATH and in a fixed set of system directories. isRooted stops at
 * the first check that hits and logs its name. A single instance is created lazily by getInstance
 * and holds no state beyond the static path lists.
 */
package com.ralrilin.security2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.logging2.Logger;

import java.io.File;

public class RootDetector {
    /**
     * Directories searched by hasFileInSystemPaths; each is joined to the name with "/", so "su"
     * gives /system/su, /sbin/su, /system/bin/su and /system/xbin/su.
     */
    private static final String[] binaryPaths = new String[]{"/system", "/sbin", "/system/bin", "/system/xbin"};
    private static final String[] suspiciousFiles = new String[]{"/proc/sunxi_debug/sunxi_debug"};
    private static RootDetector instance;

    public static RootDetector getInstance() {
        if (instance == null) {
            instance = new RootDetector();
        }
        return instance;
    }

    public boolean hasBusyBox() {
        return hasCommand("busybox") || hasFileInSystemPaths("busybox");
    }

    /**
     * Walks the PATH entries in order and returns true at the first directory holding a file of
     * that name; existence alone counts, not whether it can run. A PATH with no colon is rejected
     * without looking. Example: PATH "/sbin:/system/bin" with "su" tests /sbin/su, then
     * /system/bin/su.
     */
    public boolean hasCommand(String command) {
        String path = System.getenv("PATH");
        if (path == null) {
            Logger.debug("RootDetector", "hasCommand: " + command + ", PATH is null");
            return false;
        } else if (!path.contains(":")) {
            Logger.debug("RootDetector", "hasCommand: " + command + ", PATH is invalid");
            return false;
        } else {
            for (String p : path.split(":")) {
                if (new File(p, command).exists()) {
                    Logger.debug("RootDetector", "hasCommand: " + command + ", file exists at: " + p);
                    return true;
                }
            }
            return false;
        }
    }

    public boolean hasFileInSystemPaths(String exe) {
        for (String path : binaryPaths) {
            File file = new File(path + "/" + exe);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasOtherSuspiciousFiles() {
        for (String path : suspiciousFiles) {
            File file = new File(path);
            if (file.exists()) {
                Logger.debug("RootDetector", "hasOtherSuspiciousFiles: " + path);
                return true;
            }
        }
        return false;
    }

    public boolean hasRootingApps(Context context) {
        for (ApplicationInfo packageInfo : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            // String.matches needs the whole package name to fit one alternative, so the .* forms
            // catch the text anywhere in the name while the dotted names must match exactly.
            if (packageInfo.packageName.matches("(.*chainfire.*" + "|.*magisk.*" + "|com\\.koushikdutta\\.superuser" + "|com\\.thirdparty\\.superuser" + "|com\\.noshufou\\.android\\.su" + "|com\\.zachspong\\.temprootremovejb" + "|com\\.ramdroid\\.appquarantine" + "|" + ")")) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSu() {
        return hasCommand("su") || hasFileInSystemPaths("su");
    }

    /**
     * Checks run in this order and the first hit returns, so later checks are skipped.
     */
    public boolean isRooted(Context context) {
        if (hasRootingApps(context)) {
            Logger.debug("RootDetector", "hasRootingApps");
            return true;
        } else if (hasSu()) {
            Logger.debug("RootDetector", "hasSu");
            return true;
        } else if (hasBusyBox()) {
            Logger.debug("RootDetector", "hasBusyBox");
            return true;
        } else if (hasOtherSuspiciousFiles()) {
            Logger.debug("RootDetector", "hasOtherSuspiciousFiles");
            return true;
        } else {
            return false;
        }
    }
}
