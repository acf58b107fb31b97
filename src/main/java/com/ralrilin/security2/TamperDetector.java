/*
 * Runs a chain of tamper checks and returns true at the first that hits, logging its label. The
 * checks cover build properties, filesystem permissions, mount state and the emulator test. Most
 * read system properties through SystemProperties and compare them to exact strings. The others
 * inspect files or parse the output of the mount command. A single instance is created lazily by
 * getInstance.
 */
package com.ralrilin.security2;

import com.ralrilin.elrarex.utils.DpcUtils;

import io.selvarex.commons.SystemProperties;

import app.logging2.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class TamperDetector {
    private static TamperDetector instance;
    public static TamperDetector getInstance() {
        if (instance == null) {
            instance = new TamperDetector();
        }
        return instance;
    }

    private boolean isOtaCertificateMissing() {
        File file = new File("/etc/security/otacerts.zip");
        // isFile already implies existence, so the result is true whenever the path is not a
        // regular file.
        if (!file.isFile() || !file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether "/" or any entry directly under it is writable.
     */
    private boolean hasWritableRoot() {
        File rootDirectory = new File("/");
        if (rootDirectory.canWrite()) {
            return true;
        }
        File[] rootFiles = rootDirectory.listFiles();
        // listFiles gives null when the root cannot be listed; that case counts as not writable.
        if (rootFiles == null) {
            return false;
        }
        for (File rootFile : rootFiles) {
            if (rootFile.canWrite()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the exact value "0" counts as unlocked.
     */
    private boolean isBootloaderUnlocked() {
        String flashLocked = SystemProperties.getInstance().getProperty("ro.boot.flash.locked");
        return flashLocked.equals("0");
    }

    private boolean isAdbInsecure() {
        // When reached from isTampered, isSecureDisabled has already returned false, so only the
        // ro.adb.secure test can make this true there.
        if (isSecureDisabled() && SystemProperties.getInstance().getProperty("ro.debuggable").equals("1")) {
            return true;
        }

        String adbSecure = SystemProperties.getInstance().getProperty("ro.adb.secure");
        return adbSecure.equals("0");

    }

    private boolean isSecureDisabled() {
        String secure = SystemProperties.getInstance().getProperty("ro.secure");
        return secure.equals("0");

    }

    private boolean isNonReleaseBuild() {
        // A tags value such as "test-keys" lacks release-keys and counts as tampered.
        return !SystemProperties.getInstance().getProperty("ro.build.tags").contains("release-keys");
    }

    private boolean isOemUnlockSupported() {
        String unlockableRaw = SystemProperties.getInstance().getProperty("ro.oem_unlock_supported");
        return unlockableRaw.equals("1");
    }

    private boolean isSystemPartitionWritable() {
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("mount");
            reader = new BufferedReader(new InputStreamReader((process.getInputStream())));
            String line;
            while ((line = reader.readLine()) != null) {
                // The first /system line that shows "rw," or "ro," decides; a /system line with
                // neither is passed over. Example: "... on /system type ext4 (ro,seclabel)" gives
                // false. No /system line at all, or a read error, also gives false.
                if (line.contains("on /system ")) {
                    if (line.contains("rw,")) {
                        return true;
                    }
                    if (line.contains("ro,")) {
                        return false;
                    }
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    private boolean isUnverifiedBoot() {
        SystemProperties properties = SystemProperties.getInstance();
        // Boot counts as verified only when veritymode is exactly "enforcing" and
        // verifiedbootstate is exactly "green"; a state of "orange" makes this true.
        return !properties.getProperty("ro.boot.veritymode").equals("enforcing")
                || !properties.getProperty("ro.boot.verifiedbootstate").equals("green");
    }

    /**
     * Package-private and called from SecurityAnalysis.analyseDevice. Reordering changes which
     * label is logged and, for isAdbInsecure, which of its tests can fire.
     */
    boolean isTampered() {
        if (isNonReleaseBuild()) {
            Logger.debug("TamperDetector", "isNonReleaseBuild");
            return true;
        } else if (isOtaCertificateMissing()) {
            Logger.debug("TamperDetector", "otaCertificatesAreAbsent");
            return true;
        } else if (hasWritableRoot()) {
            Logger.debug("TamperDetector", "hasChangedPermissions");
            return true;
        } else if (isSystemPartitionWritable()) {
            Logger.debug("TamperDetector", "systemPartitionIsWritable");
            return true;
        } else if (DpcUtils.isEmulator()) {
            Logger.debug("TamperDetector", "isEmulatedDevice");
            return true;
        } else if (isSecureDisabled()) {
            Logger.debug("TamperDetector", "isInsecureBoot");
            return true;
        } else if (isAdbInsecure()) {
            Logger.debug("TamperDetector", "isInsecureADB");
            return true;
        } else if (isOemUnlockSupported()) {
            Logger.debug("TamperDetector", "oemUnlockIsSupported");
            return true;
        } else if (isBootloaderUnlocked()) {
            Logger.debug("TamperDetector", "bootloaderIsUnlocked");
            return true;
        } else if (isUnverifiedBoot()) {
            Logger.debug("TamperDetector", "isUnverifiedBoot");
            return true;
        }
        return false;
    }
}
