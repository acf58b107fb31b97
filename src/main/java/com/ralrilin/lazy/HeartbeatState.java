/*
 * Holds a process-wide timestamp that RetryInterceptor compares against the current time.
 */
package com.ralrilin.lazy;

public class HeartbeatState {
    public static long lastHeartbeatMillis = 0;
}
