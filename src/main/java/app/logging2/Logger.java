/*
 * Static front for all logging. Each level method except debugRemoteOnly writes to logcat first;
 * after init has set enabled, it then writes to the PersistentLogger and to the RemoteLogger, in
 * that order. init builds both sinks once, and the remote logger writes its own status lines into
 * the persistent sink. Most methods are synchronized on the class, so entries reach both sinks in
 * the same order; fetchLogs, trimOldLogs and exportLogs are not synchronized. Remote output flows
 * only after enableRemoteLogging connects and the endpoint reports ready.
 */
package app.logging2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import app.logging.callback.LogCallback;

/**
 * Static entry point that writes logs to logcat, a persistent sink and a remote logger.
 */
public class Logger {
    /**
     * Built from a Context and held in a static field, which the lint check flags. It stays null
     * until init.
     */
    @SuppressLint("StaticFieldLeak")
    public static PersistentLogger sink;

    /**
     * Null until init. Every dispatch method returns early while enabled is false, so this field
     * is only dereferenced after init.
     */
    public static RemoteLogger remoteLogger;

    // Keep this off by default
    public static boolean enabled = false;

    public static synchronized void debug(String tag, String message) {
        Log.d(tag, message);
        // Logcat gets the entry even before init; only the two sinks are gated.
        if (!enabled)
            return;

        sink.log(tag, message);
        remoteLogger.log(tag, message);
    }

    public static synchronized void debugWithThrowable(String tag, String message, Throwable cause) {
        Log.d(tag, message, cause);
        if (!enabled)
            return;

        sink.debugWithThrowable(tag, message, cause);
        remoteLogger.debugWithThrowable(tag, message, cause);
    }

    /**
     * Closes the remote connection rather than draining anything, and leaves the persistent sink
     * untouched.
     */
    public static synchronized void flush() {
        if (!enabled)
            return;

        remoteLogger.close();
    }

    public static synchronized void error(String tag, String message) {
        Log.e(tag, message);
        if (!enabled)
            return;

        sink.error(tag, message);
        remoteLogger.error(tag, message);
    }

    public static synchronized void errorWithThrowable(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
        if (!enabled)
            return;

        sink.errorWithThrowable(tag, message, cause);
        remoteLogger.errorWithThrowable(tag, message, cause);
    }


    /**
     * Needs init first. Otherwise it logs to logcat and returns without calling the callback, so a
     * caller waiting on it hears nothing.
     */
    public static synchronized void enableRemoteLogging(String endpoint, String authToken,
                                                        RemoteLogger.ConnectListener callback) {
        if (!enabled) {
            Log.d("AppLogger", "enableRemoteLogging: aborted, not yet initialized");
            return;
        }

        remoteLogger.connect(endpoint, authToken, callback);
    }

    /**
     * Not gated by enabled. Before init the sink is null, and the call does nothing without
     * invoking the callback.
     */
    public static void fetchLogs(LogCallback callback) {
        if (sink != null) {
            sink.fetchLogs(callback);
        }
    }

    public static synchronized void info(String tag, String message) {
        Log.i(tag, message);
        if (!enabled)
            return;

        sink.info(tag, message);
        remoteLogger.info(tag, message);
    }

    /**
     * A second call returns early, keeping the sink built from the first Context.
     */
    public static synchronized void init(Context context) {
        if (enabled)
            return;

        sink = new PersistentLogger(context);
        remoteLogger = new RemoteLogger(sink);

        enabled = true;
    }

    /**
     * Passes the retention period to the sink; before init the request is ignored.
     */
    public static void trimOldLogs(long retentionDays) {
        if (!enabled)
            return;

        if (sink != null) {
            sink.setRetentionDays(retentionDays);
        }
    }

    /**
     * Makes the same sink calls as debug but skips logcat.
     */
    public static synchronized void debugRemoteOnly(String tag, String message) {
        if (!enabled)
            return;

        sink.log(tag, message);
        remoteLogger.log(tag, message);
    }
    
    public static synchronized void verbose(String tag, String message) {
        Log.v(tag, message);
        if (!enabled)
            return;

        sink.verbose(tag, message);
        remoteLogger.verbose(tag, message);
    }

    public static synchronized void warn(String tag, String message) {
        Log.w(tag, message);
        if (!enabled)
            return;

        sink.warning(tag, message);
        // The sink method is named warning while the remote one is warn.
        remoteLogger.warn(tag, message);
    }

    public static synchronized void warnWithThrowable(String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
        if (!enabled)
            return;

        sink.warningWithThrowable(tag, message, cause);
        remoteLogger.warnWithThrowable(tag, message, cause);
    }

    /**
     * Unlike the other gated methods, this answers the callback with false and a message when not
     * initialized.
     */
    public static void exportLogs(String outputPath, LogCallback callback) {
        if (!enabled) {
            Log.d("AppLogger", "writeLogArchive: aborted, not yet initialized");
            callback.onResult(false, "writeLogArchive: aborted, not yet initialized");
            return;
        }
        
        sink.exportLogs(outputPath, callback);
    }
}
