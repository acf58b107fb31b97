package com.ralrilin.selvarex_monitoring;

/**
 * Process-wide static state with no synchronization, and it is lost when the process ends. Until
 * set, timestamp is 0 and securityInfo is null.
 */
public class MonitoringState {
    private static long timestamp;
    private static SecurityInfo securityInfo;
    private static boolean enabled = false;

    public static long getTimestamp() {
        return timestamp;
    }

    public static SecurityInfo getSecurityInfo() {
        return securityInfo;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setTimestamp(long stamp){
        timestamp = stamp;
    }

    public static void setSecurityInfo(SecurityInfo info){
        securityInfo = info;
    }

    public static void setEnabled(boolean enable){
        enabled = enable;
    }
}
