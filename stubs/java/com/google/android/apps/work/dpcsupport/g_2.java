/*
 * Stand-in for a class of Google's dpcsupport library (not served): whether the app is the device
 * or profile owner, which the account management whitelist needs.
 */
package com.google.android.apps.work.dpcsupport;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

class g_2 {
    private final Context context;

    g_2(Context context) {
        this.context = context;
    }

    boolean a() {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        String pkg = context.getPackageName();
        return dpm != null && (dpm.isDeviceOwnerApp(pkg) || dpm.isProfileOwnerApp(pkg));
    }
}
