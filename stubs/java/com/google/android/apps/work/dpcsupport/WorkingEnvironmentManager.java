/*
 * Stand-in for Google's dpcsupport library (not served by any registry): checks, without a
 * callback, that managed Google Play can run (Play Store and Play services installed) and logs it.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

public class WorkingEnvironmentManager {
    private final Context context;

    public WorkingEnvironmentManager(Context context, ComponentName adminComponent) {
        this.context = context.getApplicationContext();
    }

    public boolean ensureWorkingEnvironment() {
        boolean ready = AndroidForWorkAccountSupport.isInstalled(context, AndroidForWorkAccountSupport.PLAY_STORE)
                && AndroidForWorkAccountSupport.isInstalled(context, AndroidForWorkAccountSupport.PLAY_SERVICES);
        Log.i("dpcsupport", "working environment ready: " + ready);
        return ready;
    }
}
