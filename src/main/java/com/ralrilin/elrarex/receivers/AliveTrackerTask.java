/*
 * Keeps writing the current wall-clock time under lastAliveTimestamp through the editor it was
 * given, then sleeps a minute. The last value written therefore marks, to within about a minute,
 * when the process was last running.
 */
package com.ralrilin.elrarex.receivers;

import app.logging2.Logger;

import io.selvarex.commons.SharedDataWrapper;

// Records the current time as the last alive timestamp once a minute
final class AliveTrackerTask implements Runnable {
    private final SharedDataWrapper.Editor editor;

    AliveTrackerTask(SharedDataWrapper.Editor editor) {
        this.editor = editor;
    }

    public final void run() {
        while (true) {
            try {
                this.editor.putLong("lastAliveTimestamp", System.currentTimeMillis());
                Thread.sleep(60_000);
            } catch (Exception ex) {
                Logger.debugWithThrowable("ShutdownTracker", "alive tracker", ex);
            }
        }
    }
}
