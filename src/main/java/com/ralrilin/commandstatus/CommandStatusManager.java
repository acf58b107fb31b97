/*
 * Process-wide access point that starts a command-status sync; it keeps only the application
 * context and forwards triggerSync to CommandStatusSyncManager.startSync.
 */
package com.ralrilin.commandstatus;

import android.annotation.SuppressLint;
import android.content.Context;

public class CommandStatusManager {

    @SuppressLint("StaticFieldLeak")
    private static CommandStatusManager INSTANCE = null;

    private final Context appContext;

    public static CommandStatusManager getInstance(Context context) {
        // Lazy and unsynchronized: the first caller's context is kept, and later contexts are
        // ignored.
        if (INSTANCE == null) {
            INSTANCE = new CommandStatusManager(context);
        }
        return INSTANCE;
    }

    public CommandStatusManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void triggerSync() {
        CommandStatusSyncManager.startSync(appContext);
    }
}
