/*
 * Package and device helpers. Installed packages are listed through PackageManager, with a
 * fallback that parses the output of the shell command "pm list packages" when that call throws.
 * isPackageInstalled and isPackageVersionMatch search this list by name and can also compare
 * version codes. getStaticTag reads a class's TAG field by reflection. unlockDevice disables the
 * keyguard and holds a screen wake lock for the screen-off timeout. Most failures are logged and
 * become an empty or partial list, null, false or no action.
 */
package com.ralrilin.lazy;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.logging2.Logger;
public class AdminChecker {

    /**
     * Each output line looks like "package:com.example.app". The text after the first colon is the
     * package name, and a line with no colon is used whole. Any exception, including an unknown
     * name from getPackageInfo, ends the loop and returns the packages read so far, never null.
     */
    public static List<PackageInfo> getCustomInstalledPackages(PackageManager packageManager, int flags) {
        List<PackageInfo> arrayList = new ArrayList<>();
        BufferedReader bufferedReader = null;
        try {
            Process exec = Runtime.getRuntime().exec("pm list packages");
            bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                arrayList.add(packageManager.getPackageInfo(readLine.substring(readLine.indexOf(':') + 1), flags));
            }
            // The process is waited on only after its output is read to the end, so the reading
            // loop does not stall on a full pipe.
            exec.waitFor();
        } catch (Exception e) {
            Logger.errorWithThrowable("DpcCommonsUtils", "getCustomInstalledPackages: Error while getting PackageInfo", e);
        } finally {
            // The reader stays null if exec throws, so only an opened reader is closed.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger.errorWithThrowable("DpcCommonsUtils", "getCustomInstalledPackages: failed to close buffer", e);
                }
            }
        }
        return arrayList;
    }

    public static List<PackageInfo> getInstalledPackageInfoList(Context context) {
        List<PackageInfo> installedPackages;
        try {
            // Flags 0 asks for basic PackageInfo only; the shell fallback uses the same flags, so
            // both paths return entries of the same shape.
            installedPackages = context.getPackageManager().getInstalledPackages(0);
        } catch (RuntimeException e) {
            Logger.errorWithThrowable("DpcCommonsUtils", "getInstalledPackageInfoList Transaction took too long", e);
            installedPackages = getCustomInstalledPackages(context.getPackageManager(), 0);
        }
        return installedPackages;
    }

    /**
     * Only fields declared on the object's own runtime class are found, not inherited ones. A
     * static TAG is read with the class as target and an instance field with obj. A missing field
     * yields null, but a non-String value throws ClassCastException and a null obj throws
     * NullPointerException.
     */
    public static String getStaticTag(Object obj) {
        try {
            Field declaredField = obj.getClass().getDeclaredField("TAG");
            declaredField.setAccessible(true);
            return (String) declaredField.get(Modifier.isStatic(declaredField.getModifiers()) ? obj.getClass() : obj);
        } catch (ReflectiveOperationException unused) {
            return null;
        }
    }

    /**
     * Passing -1 means any version, so the result only says whether the name appears in the list.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        return isPackageVersionMatch(context, packageName, -1, true);
    }

    /**
     * When version is not -1, the first entry with the name decides the result. For version 100
     * and an installed code of 120, orNewer true gives true and false gives false. A name not in
     * the list gives false.
     */
    public static boolean isPackageVersionMatch(Context context, String packageName, long version, boolean orNewer) {
        boolean matches = false;
        List<PackageInfo> installedPackageInfoList = getInstalledPackageInfoList(context);
        boolean found = false;
        if (installedPackageInfoList == null) {
            return false;
        }
        Iterator<PackageInfo> it = installedPackageInfoList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            PackageInfo next = it.next();
            if (next.packageName.equals(packageName)) {
                // With version -1 the loop continues after a match, but found stays true.
                if (version == -1) {
                    found = true;
                } else {
                    // From Android P onward the long version code is compared, which also carries
                    // the major version; older releases use the int versionCode.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (orNewer) {
                            if (next.getLongVersionCode() >= version) {
                                matches = true;
                            }
                            return matches;
                        }
                        if (next.getLongVersionCode() == version) {
                            matches = true;
                        }
                        return matches;
                    } else if (orNewer) {
                        if (next.versionCode >= version) {
                            matches = true;
                        }
                        return matches;
                    } else {
                        if (next.versionCode == version) {
                            matches = true;
                        }
                        return matches;
                    }
                }
            }
        }
        return found;
    }

    /**
     * The screen-off timeout is read before the keyguard is touched, so if that setting is
     * missing, neither the keyguard nor the wake lock is changed.
     */
    public static void unlockDevice(Context context) {
        try {
            KeyguardManager.KeyguardLock newKeyguardLock = ((KeyguardManager) context.getApplicationContext().getSystemService("keyguard")).newKeyguardLock("DPC:KeyguardLock");
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService("power");
            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            // FULL_WAKE_LOCK keeps the screen on, ACQUIRE_CAUSES_WAKEUP turns it on when the lock
            // is acquired, and ON_AFTER_RELEASE keeps it on briefly after release.
            PowerManager.WakeLock newWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "DPC:WakeLock");
            int timeout = Settings.System.getInt(contentResolver, "screen_off_timeout");
            // For these two stored values the wake lock is held for 60000 ms instead of the stored
            // timeout.
            if (timeout == Integer.MAX_VALUE - 1 || timeout == -1) {
                timeout = 60000;
            }
            newKeyguardLock.disableKeyguard();
            // acquire with a timeout releases the lock by itself after that many milliseconds, so
            // no release call follows.
            newWakeLock.acquire(timeout);
        } catch (Settings.SettingNotFoundException e) {
            Logger.errorWithThrowable("DpcCommonsUtils", "Cannot access screen timeout", e);
        } catch (Exception e) {
            Logger.errorWithThrowable("DpcCommonsUtils", "Cannot unlock device", e);
        }
    }
}
