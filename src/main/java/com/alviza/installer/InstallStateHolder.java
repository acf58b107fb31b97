/*
 * Static holders, shared across the process, for an active flag and the current InstallManager
 * callback, both unset until code assigns them.
 */
package com.alviza.installer;

import com.ralrilin.lazy.HeartbeatState;

public class InstallStateHolder extends HeartbeatState {
    public static boolean active = false;
    private static InstallManager.InstallCallback callback = null;

    public static InstallManager.InstallCallback getCallback() {
        return callback;
    }

    public static void setCallback(InstallManager.InstallCallback callback) {
        InstallStateHolder.callback = callback;
    }
}
