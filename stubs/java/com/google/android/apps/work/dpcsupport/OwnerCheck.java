/*
 * Stand-in for a class of Google's dpcsupport library (not served): whether the app is the device
 * or profile owner, which the account management whitelist needs.
 */
package com.google.android.apps.work.dpcsupport;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

class OwnerCheck {
    private final Context context;

    OwnerCheck(Context context) {
        this.context = context;
    }

    boolean isDeviceOrProfileOwner() {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        String pkg = context.getPackageName();
        return dpm != null && (dpm.isDeviceOwnerApp(pkg) || dpm.isProfileOwnerApp(pkg));
    }
}
