/*
 * Reacts to the CSDK license status broadcast: an error code of zero starts CSDK feature
 * processing, and every other code is only logged.
 */
package com.ralrilin.elrarex.receivers;

import android.content.Context;
import android.content.Intent;

import com.ralrilin.elrarex.utils.CSDKUtils;

import io.selvarex.commons.BaseReceiver;

import app.logging2.Logger;

/**
 * The broadcast receiver used to monitor the CSDK license status.
 */
public class CSDKLicenseReceiver extends BaseReceiver {
    /**
     * All the handling is done in onPreReceive, and a null intent or a null action is logged and
     * ignored.
     */
    @Override
    public void onPreReceive(Context context, Intent intent) {
        if (null == intent) {
            Logger.error("CSDKLicenseReceiver", "onReceiveIntent: no intent available");
            return;
        }

        String action = intent.getAction();
        if (null == action) {
            Logger.error("CSDKLicenseReceiver", "onReceiveIntent: invalid action");
            return;
        }

        if (action.equals("lenovo.csdk.intent.action.LICENSE_STATUS")) {
            // -1 is the default when the extra is absent, so a missing code falls into the unknown
            // branch and is logged with its description.
            int errorCode = intent.getIntExtra("error_code", -1);
            String errorDesc = intent.getStringExtra("error_desc");
            if (errorCode == 0) {
                Logger.info("CSDKLicenseReceiver", "onReceiveIntent: " + errorDesc);
                // Features are processed only for a successful license, after the broadcast's
                // description has been logged.
                CSDKUtils.processCSDKFeatures(context);
            } else if (errorCode == 1) {
                Logger.error("CSDKLicenseReceiver", "onReceiveIntent: invalid licence");
            } else if (errorCode == 2) {
                Logger.error("CSDKLicenseReceiver", "onReceiveIntent: no network");
            } else {
                Logger.error("CSDKLicenseReceiver", "onReceiveIntent: errorCode: unknown : errorDesc: " + errorDesc);
            }
        }
    }
}
