package com.ralrilin.elrarex.manager;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

import com.ralrilin.elrarex.utils.DpcUtils;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;

public class UserRestrictionChecker {

    /**
     * Returns defaultValue below API 24 or when no DevicePolicyManager is available. Otherwise
     * returns true if the admin's restriction bundle has the key, whatever value it holds.
     */
    public static boolean isUserRestricted(Context context, String userRestriction, boolean defaultValue) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return defaultValue;
        } else {
            DevicePolicyManager devicePolicyManager = DpcUtils.getDevicePolicyManager(context);
            if (devicePolicyManager == null) {
                LoggerKt.logFailure("isRestricted: failed to access dpm", FailureEvents.systemAccessFailure("UserRestrictionsUtil", "Utility", "PERMISSION"));
                return defaultValue;
            } else {
                return devicePolicyManager.getUserRestrictions(DpcUtils.getAdminComponent(context)).containsKey(userRestriction);
            }
        }
    }

}
