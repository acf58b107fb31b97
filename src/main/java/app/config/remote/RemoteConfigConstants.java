package app.config.remote;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * All enumerations and data related to remote config shared here
 */
public class RemoteConfigConstants {

    // Default minimum time between two syncs
    public static long DEFAULT_SYNC_THRESHOLD_MS = TimeUnit.MINUTES.toMillis(15);
    /**
     * Setting key for the sync threshold. DEFAULT_SYNC_THRESHOLD_MS above is 15 minutes, which is
     * 900000 ms.
     */
    public static String SYNC_THRESHOLD_KEY = "remoteconfig.sync_threshold_time";

    public static int DEFAULT_PRIORITY_LIMIT = 100;

    public static String DPC_KEY = "dpc";

    // Priority Keys
    public static String GLOBAL_PRIORITY_KEY  = "remoteconfig.globalpriority";
    public static String TENANT_PRIORITY_KEY = "remoteconfig.tenantpriority";
    public static String GROUP_PRIORITY_KEY = "remoteconfig.grouppriority";
    public static String DEVICE_PRIORITY_KEY = "remoteconfig.devicepriority";

    /**
     * Numeric priorities run from MIN_PRIORITY 1 to MAX_PRIORITY 4. No constant for 2 is defined
     * here.
     */
    public static int MAX_PRIORITY = 4;
    public static int MEDIUM_PRIORITY = 3;
    public static int MIN_PRIORITY = 1;

    // This enum defines priority levels
    public enum PriorityLevel {
        global,
        tenant,
        device
    }

    // Default key and value parameter names
    public static Map<String, String> getDefaultParams() {
        // A new map is built on every call, so a caller can modify it without affecting other
        // callers.
        Map<String, String> defaultParams = new HashMap<>();
        defaultParams.put("key","key");
        defaultParams.put("value","value");

        return defaultParams;
    }
}
