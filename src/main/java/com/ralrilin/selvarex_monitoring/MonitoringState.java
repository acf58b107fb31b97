package com.ralrilin.selvarex_monitoring;

/**
 * Process-wide static state with no synchronization, and it is lost when the process ends. Until
 * set, tickCount is 0 and securityInfo is null.
 */
public class MonitoringState {
    private static long tickCount;
    private static SecurityInfo securityInfo;
    private static boolean enabled = false;

    public static long getTickCount() {
        return tickCount;
    }

    public static SecurityInfo getSecurityInfo() {
        return securityInfo;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setTickCount(long count){
        tickCount = count;
    }

    public static void setSecurityInfo(SecurityInfo info){
        securityInfo = info;
    }

    public static void setEnabled(boolean enable){
        enabled = enable;
    }
}
