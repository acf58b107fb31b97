/*
 * Reads and writes the last remote-config sync timestamp and version in a private preferences file
 * through PrefsHelper; isSyncDue compares the stored timestamp with the current clock in
 * milliseconds.
 */
package app.config.remote;

import android.content.Context;

import io.selvarex.commons.PrefsHelper;

/**
 * Stores remote config sync related information
 */
public class ConfigSyncStore {
    static String PREFS_NAME = "condig_preference";
    static String KEY_LAST_SYNC_TS = "last_sync_ts";
    static String KEY_LAST_SYNC_VERSION = "last_sync_version";

    public static long getLastSyncTime(Context context) {
        return PrefsHelper.getPreferences(context, PREFS_NAME, Context.MODE_PRIVATE).getLongOrDefault(KEY_LAST_SYNC_TS, 0L);
    }

    public static long getLastSyncVersion(Context context) {
        return PrefsHelper.getPreferences(context, PREFS_NAME, Context.MODE_PRIVATE).getLongOrDefault(KEY_LAST_SYNC_VERSION, 0L);
    }

    /**
     * Due only when the gap strictly exceeds the threshold: with a 900000 ms threshold, 900000 ms
     * elapsed gives false and 900001 gives true. An unset timestamp reads as 0, so a sync is due.
     */
    public static boolean isSyncDue(Context context, long ts_diff_threshold) {
        long current_ts = System.currentTimeMillis();
        long last_sync = getLastSyncTime(context);
        long ts_diff = current_ts - last_sync;
        return (ts_diff > ts_diff_threshold);
    }

    public static void setLastSyncTime(Context context, long last_sync_ts) {
        PrefsHelper.getPreferences(context, PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(KEY_LAST_SYNC_TS, last_sync_ts);
    }

    /**
     * The cast truncates toward zero, so 2.7 is put as 2.
     */
    public static void setLastSyncVersion(Context context, double last_sync_version) {
        PrefsHelper.getPreferences(context, PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(KEY_LAST_SYNC_VERSION, (long) last_sync_version);
    }
}
