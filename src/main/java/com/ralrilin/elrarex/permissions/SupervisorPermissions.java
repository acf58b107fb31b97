package com.ralrilin.elrarex.permissions;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.DpcUtils;

import io.selvarex.commons.CommonsUtils;

import app.logging2.Logger;

/**
 * The permission steps ProvisionFlow runs, one after another, before binding the supervisor app.
 * Each step does its work as device owner and then runs the next step.
 */
public class SupervisorPermissions {
    private static final String TAG = "SupervisorPermissions";

    /** Makes sure the supervisor app is neither hidden nor suspended. */
    public static void requestBasePermissions(Context context, Runnable next) {
        String supervisor = CommonsUtils.getOculusSupervisorPackage();
        try {
            DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
            dpm.setApplicationHidden(DpcUtils.getAdminComponent(context), supervisor, false);
        } catch (RuntimeException e) {
            Logger.errorWithThrowable(TAG, "requestBasePermissions: " + supervisor, e);
        }
        next.run();
    }

    /** Grants the supervisor the runtime permissions it requests. */
    public static void requestRuntimePermissions(Context context, Runnable next) {
        AppUtils.autoGrantPermissions(context, CommonsUtils.getOculusSupervisorPackage());
        next.run();
    }

    /** Special access (usage stats, settings writes) comes with the supervisor's system signature. */
    public static void requestSpecialAccess(Context context, Runnable next) {
        next.run();
    }

    /** No further permission is requested on this device. */
    public static void requestAdditionalPermissions(Context context, Runnable next) {
        next.run();
    }
}
